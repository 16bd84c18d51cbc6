/*
 * Draws a compact GERİ AL button for a friend-request row that calls vm.removeFriend with the
 * row's friendshipId.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alvotia.app.GameVm
import com.alvotia.app.data.FriendRequestRow

/** İstek satırı için GERİ AL butonu. */
@Composable
private fun RowScope.FriendRemoveButton(vm: GameVm, row: FriendRequestRow) {
    // The width is fixed at 84 dp, and removal is keyed by friendshipId, not by a player id.
    FancyButton("GERİ AL", compact = true, fontSize = 12, height = 40.dp, modifier = Modifier.width(84.dp),
        onClick = { vm.removeFriend(row.friendshipId) })
}

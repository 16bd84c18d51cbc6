/*
 * Draws a compact PROFİL button for a friend row that opens that friend's profile through the view
 * model, using the entry's playerId.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alvotia.app.GameVm
import com.alvotia.app.data.FriendEntry

/** Arkadaş satırındaki PROFİL butonu (profili açar). */
@Composable
private fun RowScope.FriendProfileButton(vm: GameVm, entry: FriendEntry) {
    // The width is fixed at 80 dp rather than sized to its label.
    FancyButton("PROFİL", compact = true, fontSize = 12, height = 40.dp, modifier = Modifier.width(80.dp),
        onClick = { vm.openProfile(entry.playerId) })
}

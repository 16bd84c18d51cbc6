/*
 * Places an accept button and a decline button side by side in a pending-request row. Both pass
 * the same row's friendshipId to the view model.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alvotia.app.GameVm
import com.alvotia.app.data.FriendRequestRow

/** Bekleyen istek için Kabul + Reddet butonları. */
@Composable
private fun RowScope.FriendRequestButtons(vm: GameVm, row: FriendRequestRow) {
    // primary = true sets KABUL apart from RED, which passes primary = false.
    FancyButton("KABUL", primary = true, compact = true, fontSize = 12, height = 40.dp, modifier = Modifier.width(78.dp),
        onClick = { vm.acceptFriend(row.friendshipId) })
    // Together the two fixed widths take 140 dp of the row (78 + 62).
    FancyButton("RED", primary = false, compact = true, fontSize = 12, height = 40.dp, modifier = Modifier.width(62.dp),
        onClick = { vm.declineFriend(row.friendshipId) })
}

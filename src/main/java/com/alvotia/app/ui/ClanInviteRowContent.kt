package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.data.PlayerBrief

/**
 * One invite candidate drawn inside the caller's Row. The caller's RowScope lets the name column
 * take weight.
 */
internal class ClanInviteRowContent(
    private val vm: GameVm,
    private val player: PlayerBrief,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // weight(1f) fills the space left of the fixed 100dp button.
        Column(
            with(rowScope) { Modifier.weight(1f) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(player.name, color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text("Sv ${player.level}", color = C.muted, fontSize = 12.sp)
        }
        FancyButton(
            "DAVET ET",
            modifier = Modifier.width(100.dp),
            fontSize = 12,
            height = 40.dp,
            compact = true,
        ) { clanInvite(vm, player.id) }
    }
}

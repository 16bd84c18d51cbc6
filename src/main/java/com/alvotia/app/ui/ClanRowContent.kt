package com.alvotia.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanBrief
import com.alvotia.app.data.MyClan

@Composable
internal fun RowScope.ClanRowContent(cb: ClanBrief, my: MyClan, vm: GameVm) {
    EmojiBadge(clanIcon(cb.iconId), size = 40.dp)
    // Weight 1 gives the text only the width left beside the 40dp badge and 88dp button, so long
    // text ellipsizes rather than squeezing the button.
    Column(Modifier.weight(1f)) {
        Text(cb.name, color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("${cb.members}/${cb.capacity} üye • ${cb.points} puan • lider ${cb.leaderName}",
            color = C.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (cb.description.isNotBlank()) {
            Text(cb.description, color = C.muted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
    // True when the player already has a pending application to this clan
    val applied = my.myApplications.any { it.clanId == cb.id }
    // Disabled while an application to this clan is pending, while the view model is busy, or once
    // members reach capacity (e.g. 20/20).
    FancyButton(
        if (applied) "BEKLİYOR" else "BAŞVUR",
        onClick = { clanApply(vm, cb.id) },
        enabled = !applied && !vm.busy && cb.members < cb.capacity,
        height = 40.dp,
        fontSize = 12,
        modifier = Modifier.width(88.dp)
    )
}

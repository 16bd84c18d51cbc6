package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.ClanMemberRow

/**
 * Draws one clan member inside the caller's Row. The manage button hands this member to the caller
 * through the manage state.
 */
internal class ClanMemberRowContent(
    private val detail: ClanDetail,
    private val member: ClanMemberRow,
    private val vm: GameVm,
    private val manage: MutableState<ClanMemberRow?>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Avatar + online dot
        Box(contentAlignment = Alignment.TopStart) {
            EmojiBadge(avatarOf(member.avatarId), 40.dp)
            // This is declared after the badge so it draws on top of the badge's bottom-right
            // corner.
            Box(
                Modifier.align(Alignment.BottomEnd).size(11.dp).clip(CircleShape)
                    .background(if (member.online) Color(0xFF4CD27A) else Color(0xFF6A6050)),
            )
        }
        // weight(1f) gives the text the leftover width, so the fixed 80dp button stays at the
        // right edge. It needs rowScope because weight is a RowScope extension.
        Column(with(rowScope) { Modifier.weight(1f) }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                member.name,
                color = if (member.role == "Leader") C.gold else C.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                "Sv ${member.level} \u2022 ${roleTr(member.role)} \u2022 bağış ${fmtN(member.donated)}${if (member.resting) " \u2022 dinleniyor" else ""}",
                color = C.muted,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // Manage button: not for yourself, only for lower-ranked members, and needs permission bit 2 or 128
        val me = if (detail.myRole == "Leader") 2 else if (detail.myRole == "Officer") 1 else 0
        // Ranks are Leader 2, Officer 1 and any other role 0. With the strict less-than, equal
        // ranks cannot manage each other, and a rank-0 viewer never gets the button.
        val other = if (member.role == "Leader") 2 else if (member.role == "Officer") 1 else 0
        // Your own row is excluded by id even when your rank would allow it. Either permission bit
        // 2 or bit 128 is enough.
        if (member.id != myCharId(vm, detail) && other < me && (can(detail, 2) || can(detail, 128))) {
            FancyButton(
                "YÖNET",
                primary = false,
                modifier = Modifier.width(80.dp),
                fontSize = 12,
                height = 40.dp,
                compact = true,
            ) { manage.value = member }
        }
    }
}

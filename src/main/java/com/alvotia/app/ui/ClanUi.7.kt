package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanDetail

// Klan içi görünüm: amblem ve özet satırları, sekme çubukları ve seçili sekmenin içeriği.
@Composable
private fun InClan(vm: GameVm, c: ClanDetail) {
    // Varsayılan sekme "Genel" (info).
    var tab by remember { mutableStateOf("info") }
    // Savaş verisi (gelen savaşlar) sekme rozeti için.
    val wars = vm.clanWars
    // Nokta gösterilecek sekmeler: üyeler: bekleyen başvuru var, savaş: gelen savaş var.
    val dots = buildSet {
        if (c.requests.isNotEmpty()) add("members")
        // No war dot while clanWars is still null.
        if (wars != null && wars.incoming.isNotEmpty()) add("war")
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Klan özeti
        ClanRow {
            // Klan amblemi: emoji ikonu.
            EmojiBadge(clanIcon(c.info.iconId), 52.dp)
            // Weight 1 gives the text column the width left after the badge, so a long clan name
            // is cut to one line with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(c.info.name, color = C.gold, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("Ev Sv${c.info.homeLevel} • ${c.info.members}/${c.info.capacity} üye • ${c.info.points} puan", color = C.muted, fontSize = 12.sp)
                Text("Sen: ${roleTr(c.myRole)} • Lider: ${c.info.leaderName}", color = C.muted, fontSize = 12.sp)
            }
        }
        // Sekmeler: iki satır halinde.
        val tabs = listOf("info" to "Genel", "members" to "Üyeler", "home" to "Ana ev", "depot" to "Depo")
        val warTabs = listOf("kitchen" to "Mutfak", "war" to "Savaş", "boss" to "Boss")
        // Both rows read and write the same tab state, so selecting a tab in one row deselects the
        // other and only one tab is active across both.
        GameTabs(tabs, tab, { tab = it }, dots = dots)
        GameTabs(warTabs, tab, { tab = it }, dots = dots)
        // The keys here must match those in tabs and warTabs; there is no else branch, so an
        // unmatched key shows nothing below the bars.
        when (tab) {
            "members" -> MembersTab(vm, c)
            "info" -> InfoTab(vm, c)
            "home" -> HomeTab(vm, c)
            "kitchen" -> KitchenTab(vm, c)
            "war" -> WarTab(vm, c)
            "boss" -> ClanBossTab(vm, c)
            "depot" -> DepotTab(vm, c)
        }
    }
}

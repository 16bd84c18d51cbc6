package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanBrief

/** Klan profil popup: üst öğeler + aksiyon + meydan oku akışı. */
@Composable
fun ClanProfilePopup(vm: GameVm, b: ClanBrief, rank: Int, onClose: () -> Unit) {
    var challenge by remember { mutableStateOf(false) }
    // Runs once when the popup enters composition. The loads are quiet, so the view first sees
    // null and recomposes when data arrives.
    LaunchedEffect(Unit) { loadClanQuiet(vm); loadWarsQuiet(vm) }
    val my = vm.myClan; val mine = my?.clan; val w = vm.clanWars
    val isMine = mine?.info?.id == b.id
    GamePopup(title = b.name, onClose = onClose) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            EmojiBadge(clanIcon(b.iconId), 60.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("#$rank • ${b.points} puan", color = C.gold, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("${b.members}/${b.capacity} üye • Ev Sv${b.homeLevel}", color = C.muted, fontSize = 13.sp)
                Text("Lider: ${b.leaderName}", color = C.muted, fontSize = 13.sp)
            }
        }
        if (b.description.isNotBlank()) Text(b.description, color = C.text, fontSize = 14.sp, lineHeight = 20.sp)
        // Aksiyon
        when {
            // A null my means clan data is still loading. A null mine (next case) means the player
            // has no clan.
            my == null -> ClanHint("Yükleniyor…")
            mine == null -> {
                val applied = my.myApplications.any { it.clanId == b.id }
                FancyButton(if (applied) "BAŞVURU BEKLİYOR" else "BAŞVUR",
                    !applied && b.members < b.capacity && !vm.busy,
                    modifier = Modifier.fillMaxWidth(), fontSize = 16) { clanApply(vm, b.id) }
                if (b.members >= b.capacity) ClanHint("Klan dolu.")
            }
            isMine -> ClanHint("Bu senin klanın.")
            else -> {
                val canWar = mine.can(32)
                // Null means the challenge is allowed. Checks run in order and the first match
                // sets the hint, so a missing permission shows even before war data has loaded.
                var reason: String? = "Yükleniyor…"
                when {
                    !canWar -> reason = "Meydan okumak için 'Savaş yönetimi' yetkisi gerekir."
                    // War data not loaded yet: keep the loading hint.
                    w == null -> {}
                    w.clanWarredToday -> reason = "Klanın bugün zaten savaştı (günde 1 savaş)."
                    w.outgoing.isNotEmpty() -> reason = "Zaten bekleyen bir meydan okuman var."
                    b.members < 1 -> reason = "Rakip klanda üye yok."
                    else -> reason = null
                }
                FancyButton("⚔ MEYDAN OKU", reason == null && !vm.busy, modifier = Modifier.fillMaxWidth(),
                    fontSize = 16) { challenge = true }
                reason?.let { ClanHint(it) }
            }
        }
    }
    // Needs both mine and w. If either becomes null, the popup hides while the flag stays set.
    if (challenge && mine != null && w != null) {
        // Closing the challenge also closes this profile.
        ChallengePopup(vm, mine, w, b) { challenge = false; onClose() }
    }
}

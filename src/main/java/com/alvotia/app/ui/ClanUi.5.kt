package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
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
import com.alvotia.app.GameVm
import com.alvotia.app.data.MyClan

/**
 * Klansız oyuncu ekranı: davetler, başvurular, klan kurma ve klan arama.
 */
@Composable
private fun NoClan(vm: GameVm, my: MyClan) {
    var create by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // Runs once when this screen enters composition, so the list fills with an empty query before
    // the user types. The field hint says an empty query lists clans near the player's score.
    LaunchedEffect(Unit) { clanFind(vm, "") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (my.invites.isNotEmpty()) Section("Davetler (${my.invites.size})") {
            for (i in my.invites) ClanRow {
                Text("👥 " + i.clanName, color = C.text, fontWeight = FontWeight.Bold)
                if (i.message.isNotEmpty()) {
                    Text(
                        "“" + i.message + "”", color = C.muted,
                        style = MiniLabel,
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FancyButton("KATIL", !vm.busy, modifier = Modifier.weight(1f), fontSize = 14) {
                        vm.launchClan { clanInviteJoin(vm, i.clanId) }
                    }
                    FancyButton(
                        "REDDET", !vm.busy, primary = false,
                        modifier = Modifier.weight(1f), fontSize = 14,
                    ) { vm.launchClan { clanInviteDecline(vm, i.clanId) } }
                }
            }
        }
        if (my.myApplications.isNotEmpty()) Section("Başvurularım (${my.myApplications.size}/5)") {
            for (a in my.myApplications) ClanRow {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("📜 " + a.clanName, color = C.text)
                        Text(a.status, color = C.muted, style = MiniLabel)
                    }
                    // Cancel is offered only while the status is exactly "Bekliyor".
                    if (a.status == "Bekliyor") Option("İPTAL") {
                        vm.launchClan { clanApplyCancel(vm, a.clanId) }
                    }
                }
            }
        }
        Section("Klan") {
            ClanHint("Klan kurmak için Sv10 ve 20.000 altın gerekir. Klanda ortak kasa, ana ev, depo, mutfak (buf) ve klan savaşı var.")
            // Only the level is checked here, not the gold named in the hint. With no profile the
            // level counts as 1, which keeps the button disabled.
            val c = (vm.me?.level ?: 1) >= 10 && !vm.busy
            FancyButton("KLAN KUR", c, modifier = Modifier.fillMaxWidth(), fontSize = 16) { create = true }
        }
        Section("Klan ara ve başvur") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.weight(1f)) {
                    GameField(
                        query, { query = it.take(20) }, "Klan adı (boşsa puanı sana yakınlar)", onDone = { clanFind(vm, query) },
                    )
                }
                FancyButton("ARA", !vm.busy, modifier = Modifier.width(86.dp), fontSize = 15) {
                    clanFind(vm, query)
                }
            }
            val list = vm.clanSearch
            when {
                // Null means no result has arrived yet, and an empty list means the search found
                // nothing. The two cases show different hints.
                list == null -> ClanHint("Yükleniyor…")
                list.isEmpty() -> ClanHint("Klan bulunamadı.")
            }
            list?.forEach { c ->
                ClanRow {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(c.name, color = C.text, fontWeight = FontWeight.Bold)
                            Text(subsLine(c), color = C.muted, style = MiniLabel)
                        }
                        // Rows already in the player's applications show a label instead of the
                        // apply button, matched by clan id.
                        if (c.id !in my.myApplications.map { it.clanId }) Option("BAŞVUR") {
                            vm.launchClan { clanApply(vm, c.id) }
                        } else Text("Başvuruldu", color = C.muted, style = MiniLabel)
                    }
                }
            }
        }
    }
    // The popup sits outside the Column and closes by resetting the flag.
    if (create) CreateClanPopup(vm) { create = false }
}

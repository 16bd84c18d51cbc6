package com.alvotia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.ClanMemberRow

// Members tab of a clan: join requests, the member list, and the player search.
@Composable private fun MembersTab(vm: GameVm, c: ClanDetail) {
    var query by remember { mutableStateOf("") }
    var manage by remember { mutableStateOf<ClanMemberRow?>(null) }
    // Clearing on dispose keeps old search results from showing when the tab is opened again.
    DisposableEffect(Unit) { onDispose { vm.clearSearch() } }

    // Requests are listed only when there are any and can(c, 1) holds for this clan.
    if (c.requests.isNotEmpty() && can(c, 1)) {
        Section("Başvurular (${c.requests.size})") {
            c.requests.forEach { r ->
                ClanRow(onClick = { vm.openProfile(r.playerId) }) {
                    if (r.photoB64.isNotEmpty()) Avatar2(r.photoB64, 38.sp) else Text("🧙", fontSize = 24.sp)
                    Column(Modifier.weight(1f)) {
                        Text(r.username, color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text("Lv ${r.level} · ${r.classLabel} · güç ${fmtN(r.power)}", color = C.muted, fontSize = 10.sp)
                    }
                    FancyButton("✓", true, false, Modifier.width(44.dp), fontSize = 13) { vm.clanAccept(r.playerId) }
                    FancyButton("✕", true, true, Modifier.width(44.dp), fontSize = 13) { vm.clanReject(r.playerId) }
                }
            }
        }
    }

    Section("Üyeler (${c.members.size}/${c.info.capacity})") {
        c.members.forEach { m ->
            ClanRow(onClick = { vm.openProfile(m.id) }) {
                if (m.photoB64.isNotEmpty()) Avatar2(m.photoB64, 38.sp) else Text("🧙", fontSize = 24.sp)
                Column(Modifier.weight(1f)) {
                    Text(m.username, color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("Lv ${m.level} · ${m.classLabel} · güç ${fmtN(m.power)}", color = C.muted, fontSize = 10.sp)
                }
                // rankOrder 0 is drawn in Gold and 1 in Loot; every other rank uses the soft ink
                // colour.
                val rc = if (m.rankOrder == 0) C.gold else if (m.rankOrder == 1) C.mapItem else C.muted
                Text(memberRankName(m.rankOrder), color = rc, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
                // The options button appears only for members whose rankOrder is greater than the
                // viewer's myRank; equal or smaller values hide it.
                if (c.info.myRank < m.rankOrder) {
                    Image(
                        painterResource(R.drawable.btn_cancel_round),
                        "seçenekler",
                        Modifier.size(26.dp).clickable { manage = m },
                    )
                }
            }
        }
    }

    if (can(c, 1)) {
        Section("Oyuncu davet et") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Input is cut to 16 characters. Searching needs at least 2 characters after
                    // trimming, both here and on the button.
                    GameField(query, { query = it.take(16) }, "Oyuncu adı (en az 2 harf)", singleLine = true, onDone = {
                        if (query.trim().length >= 2) vm.searchPlayers(query)
                    })
                }
                // The button is disabled while the view model is busy, so a second search cannot
                // start during one in flight.
                FancyButton("ARA", query.trim().length >= 2 && !vm.busy, modifier = Modifier.width(86.dp), fontSize = 15,
                    onClick = { vm.searchPlayers(query) })
            }
            // A null value means no search has run yet, so nothing is drawn; an empty list shows
            // the not-found hint.
            vm.searchResults?.let { results ->
                if (results.isEmpty()) ClanHint("Oyuncu bulunamadı.")
                // Players already in the clan are not offered for invitation.
                results.filter { r -> c.members.none { it.id == r.id } }.forEach { r ->
                    ClanRow {
                        if (r.photoB64.isNotEmpty()) Avatar2(r.photoB64, 38.sp) else Text("🧙", fontSize = 24.sp)
                        Column(Modifier.weight(1f)) {
                            Text(r.username, color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text("Lv ${r.level} · ${classLabel(r.classId)} · güç ${fmtN(r.power)}",
                                color = C.muted, fontSize = 10.sp)
                        }
                        FancyButton("İNDÜR", vm.clan != null, false, Modifier.width(82.dp), fontSize = 11) { vm.clanInvite(r.id) }
                    }
                }
            }
        }
    }

    // The popup stays open while manage is set; its dismiss callback resets manage to null.
    manage?.let { m ->
        ManageMemberPopup(vm, c, m) { manage = null }
    }
}

package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.FriendEntry

@Composable
fun FriendsPage(vm: GameVm) {
    var query by remember { mutableStateOf("") }
    var dmWith by remember { mutableStateOf<FriendEntry?>(null) }

    // Reloads friends every 20 000 ms (20 s), keyed on the current world id.
    PollWhileVisible(vm.me?.worldId, 20_000L) { vm.loadFriendsQuiet() }

    // Runs only when the page leaves composition. An open DM stays inside this composable, so
    // switching to it does not clear openChatKey.
    DisposableEffect(Unit) { onDispose { vm.openChatKey = null } }

    val f = vm.friends
    // An open DM replaces the whole page and returns early, so the list below is not composed. The
    // back callback clears dmWith to come back.
    dmWith?.let { peer ->
        DmView(vm, peer, Modifier) { dmWith = null }
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Search bar
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.weight(1f)) {
                // Input is capped at 16 characters. Only the trimmed length gates the search, so "
                // a " (one letter) will not search.
                GameField(query, { query = it.take(16) }, "Oyuncu ara (en az 2 harf)",
                    singleLine = true,
                    onDone = { if (query.trim().length >= 2) vm.searchPlayers(query) })
            }
            // Disabled while vm.busy, so repeated taps cannot start overlapping searches.
            FancyButton("ARA", enabled = query.trim().length >= 2 && !vm.busy,
                modifier = Modifier.width(86.dp), fontSize = 15) { vm.searchPlayers(query) }
        }
        // Null means no search has run yet and the section is hidden. An empty list shows the "not
        // found" text instead.
        vm.searchResults?.let { results ->
            Section("Arama sonucu") {
                if (results.isEmpty()) Text("Oyuncu bulunamadı.", color = C.muted, fontSize = 14.sp)
                results.forEach { r ->
                    PersonRow(
                        name = r.name, title = r.title, level = r.level, online = r.online,
                        sub = when (r.relation) {
                            "friend" -> "arkadaş"
                            "sent" -> "istek gönderildi"
                            "received" -> "sana istek attı"
                            "blocked" -> "engelli"
                            else -> null
                        },
                        onClick = { vm.openProfile(r.id) }
                    )
                }
            }
        }

        // Exits only the Column, so the search bar and results still work while the friend list
        // loads.
        if (f == null) {
            Text("Yükleniyor…", color = C.muted, fontSize = 14.sp)
            return@Column
        }
        if (f.incoming.isNotEmpty()) {
            Section("Gelen istekler (${f.incoming.size})") {
                f.incoming.forEach { r ->
                    PersonRow(r.name, r.title, r.level, online = false, sub = null,
                        onClick = { vm.openProfile(r.playerId) },
                        actions = {
                            SmallChip("Kabul", color = C.green, onClick = { vm.respondFriend(r.name, "accept") })
                            Spacer(Modifier.width(4.dp))
                            SmallChip("Reddet", color = C.red, onClick = { vm.respondFriend(r.name, "decline") })
                            Spacer(Modifier.width(4.dp))
                            SmallChip("Engelle", color = C.red, onClick = { vm.respondFriend(r.name, "block") })
                        })
                }
            }
        }
        // The 50 appears only in this label and is not enforced here.
        Section("Arkadaşlar (${f.friends.size}/50)") {
            if (f.friends.isEmpty()) {
                Text("Henüz arkadaşın yok. Yukarıdan oyuncu ara ya da sıralamadan birine dokun.",
                    color = C.muted, fontSize = 14.sp)
            }
            // Tapping a friend opens the DM, while request rows open the profile.
            f.friends.forEach { fr ->
                PersonRow(fr.name, fr.title, fr.level, online = fr.online,
                    sub = if (fr.online) "çevrimiçi" else ago(fr.lastSeenAt),
                    badge = fr.unread,
                    onClick = { dmWith = fr },
                    actions = {
                        SmallChip("Partiye davet", color = C.accent) { vm.dungeonInvite(fr.name) }
                        Spacer(Modifier.width(4.dp))
                        SmallChip("Engelle", color = C.red) { vm.blockPlayer(fr.name) }
                        Spacer(Modifier.width(4.dp))
                        SmallChip("Sil", color = C.red) { vm.removeFriend(fr.name) }
                    })
            }
        }
        if (f.outgoing.isNotEmpty()) {
            Section("Gönderilen istekler (${f.outgoing.size})") {
                f.outgoing.forEach { r ->
                    PersonRow(r.name, r.title, r.level, online = false, sub = "bekliyor",
                        onClick = { vm.openProfile(r.playerId) },
                        actions = { SmallChip("İptal", color = C.red) { vm.cancelFriend(r.name) } })
                }
            }
        }
    }
}

package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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

/** Sohbet sayfası: sunucu, klan ve özel mesaj sekmeleri. */
@Composable
fun ChatPage(vm: GameVm, modifier: Modifier = Modifier) {
    var tab by remember { mutableStateOf("world") }
    var dmWith by remember { mutableStateOf<FriendEntry?>(null) }

    // ~20 sn'de bir arkadaş durumunu/çevrimiçini yenile (DM sekmesine girmeden bile).
    PollWhileVisible(key = vm.me?.worldId, everyMs = 20_000) {
        // This sits above the early return, so unread badges and online status refresh even during
        // a DM.
        vm.loadFriendsQuiet()
    }

    // DM açıkken tam-ekran konuşma (geri butonu listeye döner).
    dmWith?.let { peer ->
        DmView(vm, peer, modifier) { dmWith = null }
        // Returning here skips the world and clan polls below, so they stop while a DM is open.
        // The friends poll above keeps running, and tab and dmWith survive because they were
        // remembered earlier.
        return
    }

    // Sunucu/klan sohbeti sekmedeyken ~10/8 sn'de yenilenir.
    PollWhileVisible(key = tab to vm.me?.worldId, everyMs = 10_000, enabled = tab == "world") { vm.pollWorldChat() }
    PollWhileVisible(key = tab to vm.me?.worldId, everyMs = 8_000, enabled = tab == "clan") { vm.pollClanChat() }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        GameTabs(
            tabs = listOf("world" to "Sunucu", "clan" to "Klan", "dm" to "Özel mesaj"),
            current = tab,
            onChange = { tab = it },
            dots = if ((vm.me?.unreadDm ?: 0) > 0) setOf("dm") else emptySet(),
        )

        when (tab) {
            "world" -> {
                Text("${vm.me?.worldName ?: ""} sohbeti • ad'a dokun: profil", color = C.muted, fontSize = 12.sp)
                ChatBox(
                    busy = vm.busy, messages = vm.worldChat,
                    onOpen = { vm.openProfile(it.fromId) },
                    emptyHint = "Henüz mesaj yok. İlk yazan sen ol!",
                    canSend = (vm.me?.level ?: 1) >= 3,
                    modifier = Modifier.weight(1f),
                    onSend = { t, done -> vm.sendWorldChat(t, done) },
                )
            }
            "clan" -> {
                val clan = vm.myClan?.clan
                // klan bilgisi önden yüklü değilse üyede olup olmadığımı göstermek için çek.
                LaunchedEffect(Unit) { if (vm.myClan == null) loadClanQuiet(vm) }
                if (clan == null) {
                    Text("Klan sohbeti için bir klanda olmalısın (Topluluk > Klan).", color = C.muted, fontSize = 14.sp)
                } else {
                    Text("${clan.info.name} klan sohbeti • yalnız klan üyeleri görür", color = C.muted, fontSize = 12.sp)
                    ChatBox(
                        busy = vm.busy, messages = vm.clanChat, onOpen = { vm.openProfile(it.fromId) },
                        emptyHint = "Henüz mesaj yok. Klanına ilk yazan sen ol!",
                        canSend = true, modifier = Modifier.weight(1f),
                        onSend = { t, done -> vm.sendClanChat(t, done) },
                    )
                }
            }
            else -> {
                val friends = vm.friends
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Section("Arkadaşlar") {
                        // Null means the list has not loaded yet; an empty list means it loaded
                        // with no friends.
                        if (friends == null) Text("Yükleniyor…", color = C.muted, fontSize = 14.sp)
                        else if (friends.friends.isEmpty()) Text(
                            "Özel mesaj için önce arkadaş ekle (Diğer > Arkadaşlar).",
                            color = C.muted,
                            fontSize = 14.sp,
                        )
                        else friends.friends.forEach { f ->
                            PersonRow(
                                f.name, f.title, f.level,
                                online = f.online,
                                sub = if (f.online) "çevrimiçi" else ago(f.lastSeenAt),
                                badge = f.unread, onClick = { dmWith = f },
                            )
                        }
                    }
                }
            }
        }
    }
}

package com.alvotia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm

// Community screen: keeps the selected sub-page in state, shows the hub menu or the
// chosen page, and shows the profile popup when a profile is loaded.
@Composable
fun CommunityHub(vm: GameVm) {
    // Starts on "home". The set lists every value the branches below handle.
    var sub by rememberSub(vm, "home", setOf("home", "clan", "friends", "chat", "rank", "profile"))
    val me = vm.me
    val myClan = vm.myClan
    // Dot on the clan card: pending join requests, invites or incoming war challenges
    val clanDot = myClan?.clan?.requests?.isNotEmpty() == true || vm.myClan?.invites?.isNotEmpty() == true || (vm.clanWars?.incoming?.isNotEmpty() == true)
    // Keyed on the clan, so this reruns when the clan changes and marks tutorial step 7 done once
    // the player belongs to a clan.
    androidx.compose.runtime.LaunchedEffect(vm.myClan?.clan) { if (vm.myClan?.clan != null) vm.tutDone(7) }
    // On a sub-page, back returns to the hub menu. On the menu this handler is disabled, so back
    // reaches outer handlers.
    androidx.activity.compose.BackHandler(enabled = sub != "home") { sub = "home" }
    if (sub == "home") {
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            OutlinedText("TOPLULUK", fontSize = 24.sp, modifier = Modifier.fillMaxWidth(), strokeWidth = 6f, textAlign = TextAlign.Center)
            CityCard(emoji = "\uD83C\uDFF0", title = "Klan", desc = "Ortak kasa, ana ev, mutfak, savaş ve boss.", dot = clanDot, height = 92) { sub = "clan" }
            CityCard(emoji = "\uD83E\uDD1D", title = "Arkadaşlar", desc = "Arkadaş ekle, özel mesajlaş, profillere bak.", dot = me != null && me!!.friendRequests > 0, height = 92) { sub = "friends" }
            CityCard(emoji = "\uD83D\uDCAC", title = "Sohbet", desc = "Sunucu, klan ve özel mesaj sohbetleri.", dot = me != null && me!!.unreadDm > 0, height = 92) { sub = "chat" }
            CityCard(emoji = "\uD83C\uDFC6", title = "Sıralama", desc = "Oyuncu, arena ve klan sıralamaları.", dot = false, height = 92) { sub = "rank" }
            CityCard(emoji = "\uD83D\uDEE1\uFE0F", title = "Profilim", desc = "Resim seç, kendini tanıt, rozetlerine bak.", dot = false, height = 92) { sub = "profile" }
        }
    } else {
        // Only chat gets a fixed height, taken from LocalFitDp minus 8 dp. This bounds the Column
        // so that ChatPage's weight(1f) can fill the space left under the header row. The other
        // pages size to their content.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.fillMaxWidth().then(if (sub == "chat") Modifier.height((LocalFitDp.current - 8f).dp) else Modifier).padding(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp)
            ) {
                FancyButton(text = "\u25C0 TOPLULUK", modifier = Modifier.width(140.dp), fontSize = 13, height = 40.dp, compact = true) { sub = "home" }
                OutlinedText(text = when (sub) {
                    "clan" -> "KLAN"
                    "friends" -> "ARKADAŞLAR"
                    "chat" -> "SOHBET"
                    "rank" -> "SIRALAMA"
                    else -> "PROFİLİM"
                }, fontSize = 20.sp, strokeWidth = 5f)
            }
            // Any value other than the four named ones shows ProfilePage, matching the "PROFİLİM"
            // title chosen by the else branch above.
            when (sub) {
                "clan" -> ClanPage(vm)
                "friends" -> FriendsPage(vm)
                "chat" -> ChatPage(vm, Modifier.weight(1f))
                "rank" -> RankingPage(vm)
                else -> ProfilePage(vm)
            }
        }
    }
    // Drawn after the page, so the popup shows on the menu and on every sub-page whenever a
    // profile is loaded.
    vm.profile?.let { ProfilePopup(vm, it) }
}

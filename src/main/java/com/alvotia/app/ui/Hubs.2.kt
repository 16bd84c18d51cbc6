package com.alvotia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.R

@Composable
private fun CityCard(
    kind: String, title: String, desc: String, dot: Boolean, bright: Boolean = false,
    badge: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    BlockButton(title, desc, kind, bright = bright, rightDot = dot, badge = badge, onClick = onClick)
}

/** Şehir hub'ı: ana sayfada bölüm kartları alt alta; tıklayınca bölüm ekranı açılır. */
@Composable
fun CityHub(vm: GameVm) {
    // sub starts at "home" and takes only these keys. A new key needs its own case in the icon,
    // title and content whens below, or it falls into their else branches and shows the forge.
    var sub by rememberSub(vm, "home", setOf("home", "market", "auction", "forge", "store", "arena", "tavern", "post"))
    val craftReady = vm.craftJobs.jobs.any { it.ready }
    // A null me counts as 0 alerts, so there is no dot.
    val auctionDot = (vm.me?.auctionAlerts ?: 0) > 0
    // Bekleyen düello uyarısı varsa nokta.
    val duelDot = (vm.me?.duelAlerts ?: 0) > 0
    // Taverna noktası: alınabilir giriş ödülü, ödülü alınmamış bitmiş görev, hiç seçim
    // yapılmamışken kalan seçim hakkı ya da alınabilir sunucu hedefi varsa yanar.
    val d0 = vm.daily
    // A null daily makes every clause false through the == true checks, so there is no dot before
    // the data loads. With choicesLeft 2 but one quest already chosen, the choice clause stays
    // off.
    val tavernDot = d0?.login?.claimable == true ||
        d0?.quests?.any { it.done && !it.claimed } == true ||
        // Haftalık görevlerden bitip ödülü alınmamış olan varsa nokta.
        d0?.weekly?.quests?.any { it.done && !it.claimed } == true ||
        ((d0?.choicesLeft ?: 0) > 0 && d0?.quests?.none { it.chosen } == true) ||
        (vm.me?.serverGoalClaimable ?: 0) > 0
    // Arena ya da Taverna açılınca verisini yükle.
    LaunchedEffect(sub) {
        // This is keyed on sub, so it reloads on every entry into the section, including going
        // home and back again.
        if (sub == "arena") vm.loadArena()
        if (sub == "tavern") vm.loadDaily()
    }
    // İlk girişte öğretici adımı 6'yı tamamla.
    LaunchedEffect(Unit) { vm.tutDone(6) }
    // Back is only captured inside a section and returns to the home list. On home, back passes to
    // the next handler.
    BackHandler(enabled = sub != "home") { sub = "home" }
    if (sub == "home") {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OutlinedText("ŞEHİR", 24.sp, modifier = Modifier.fillMaxWidth(), strokeWidth = 6f, textAlign = TextAlign.Center)
            val gemBadge: @Composable () -> Unit = {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                    Image(painterResource(R.drawable.prem_gem), contentDescription = null, modifier = Modifier.size(28.dp))
                    // A null me shows 0 credits.
                    Text("${vm.me?.premiumCredits ?: 0L}", color = Color(0xFFFFE9A8), fontWeight = FontWeight.Bold, fontSize = 17.sp, maxLines = 1)
                }
            }
            // Store is the only card drawn bright and with the gem-count badge.
            CityCard("store", "Mağaza", "Abonelik, AFK uzatıcı ve Batarya al; Premium elmasla.",
                false, true, badge = gemBadge) { sub = "store" }
            CityCard("market", "Pazar", "Eşya, malzeme ve parça al-sat; sabit fiyatlı ilanlar.",
                false, false) { sub = "market" }
            CityCard("auction", "Müzayede", "Eşyanı 1-12 saatlik açık artırmaya koy ya da teklif ver.",
                auctionDot, false) { sub = "auction" }
            CityCard("forge", "Demirci", "Malzemelerle eşya üret; hazır olunca buradan al.",
                craftReady, false) { sub = "forge" }
            CityCard("tavern", "Taverna", "Kişisel görevler üstte, sunucu görevleri altta.",
                tavernDot, false) { sub = "tavern" }
            // Before the arena has loaded, energy shows the fallback 5, as "5/5". The real value
            // comes once the arena section triggers loadArena.
            CityCard("arena", "Arena", "Oyuncularla kapış; puan ve altın kazan. Günlük ${vm.arena?.energy ?: 5}/5 hak. Düello: davet et, sırayla mini oyunla vur.",
                duelDot, false) { sub = "arena" }
            CityCard("post", "Postane", "Reklam izle, Taş Gazete kazan; ödüllerde harca.", false, false) { sub = "post" }
        }
    } else {
        // Alt bölüm: üstte bir satır (◀ ŞEHİR + ikon + başlık), altında bölüm ekranı.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // This does the same as the BackHandler, returning to the home list.
            FancyButton("◀ ŞEHİR", modifier = Modifier.width(120.dp), fontSize = 13, height = 40.dp, compact = true) { sub = "home" }
            // Başlıkta bölümün küçük ikonu (GIcon)
            val ikon = when (sub) {
                "market" -> R.drawable.art_sehir_pazar;  "tavern" -> R.drawable.art_sehir_taverna
                "auction" -> R.drawable.art_sehir_muzayede;  "post" -> R.drawable.art_sehir_postane
                "arena" -> R.drawable.art_sehir_arena;  "store" -> R.drawable.art_sehir_magaza
                else -> R.drawable.art_sehir_demirci
            }
            GIcon(ikon, 44.dp)
            OutlinedText(when (sub) {
                "market" -> "PAZAR"; "tavern" -> "TAVERNA"; "auction" -> "MÜZAYEDE"
                "post" -> "POSTANE"; "arena" -> "ARENA"; "store" -> "MAĞAZA"; else -> "DEMİRCİ"
            }, 22.sp, strokeWidth = 5f)
        }
        // 46dp'lik üst satırı düşerek kullanılabilir yüksekliği ona uyarlıyoruz.
        CompositionLocalProvider(localAvailDp provides (localAvailDp.current - 46f)) {
        // The auction and forge pages get an extra padded Column here. The other screens are
        // placed directly.
        when (sub) {
            "market" -> MarketScreen(vm)
            "tavern" -> TavernPage(vm)
            "auction" -> Column(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalArrangement = Arrangement.Top) { AuctionPage(vm) }
            "post" -> PostaneScreen(vm)
            "arena" -> ArenaScreen(vm)
            "store" -> StoreScreen(vm)
            else -> Column(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                ForgeScreen(vm)
                // Demirci altında açılır/kapanır Malzemeler ve Kaynaklar bölümü.
                var matOpen by remember { mutableStateOf(false) }
                // matOpen is remembered inside the forge branch. Leaving the forge drops it, so
                // the panel starts closed on the next visit.
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFF2A1F14)).border(2.dp, Color(0xFF7A5E38), RoundedCornerShape(12.dp))
                        .clickable { matOpen = !matOpen }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
                ) {
                    Text("MALZEMELER VE KAYNAKLAR", color = Color(0xFFF0C050), fontFamily = display,
                        fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    Text(if (matOpen) "▲" else "▼", color = Color(0xFFF0C050), fontSize = 16.sp)
                }
                // MaterialsScreen is composed only while the panel is open.
                if (matOpen) MaterialsScreen(vm)
            }
        }
        }
        }
    }
}

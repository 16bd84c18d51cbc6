/*
 * Builds the game's hub screens in Jetpack Compose: a tabbed bag hub, a city hub and a community
 * hub that each show either a card menu or one selected section, plus a full-screen menu overlay.
 * Each hub keeps its selected section key in state from rememberSub, which also takes a pending
 * vm.hubRequest from elsewhere in the app when the key is one the hub accepts. Section screens are
 * wrapped in a CompositionLocalProvider that lowers localAvailDp by 46dp for the tab row or
 * header, so they size against the remaining height. In the city and community hubs, back presses
 * inside a section return to the "home" card menu.
 */
package com.alvotia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.audio.Sfx

// ═══════════════════ ALT SEKME (HUB) SİSTEMİ ════════════════════

// Hub içindeki alt sekme satırının kapladığı ~46dp. Hub ebeveyn availDp'yi bu kadar
// daraltır ki ekranlar kendi içeriklerini şişirmesin.
private const val HUB_TABROW_USED_DP = 46f

// Bir hub'ın alt sekmesini tutar: dışarıdan gelen hubRequest geçerliyse
// uygulanıp tüketilir. Geçersiz değerler yok sayılır.
@Composable
fun rememberSub(vm: GameVm, default: String, valid: Set<String>): MutableState<String> {
    // The remembered state outlives recompositions, so default is only used on the first
    // composition of the calling hub.
    val sub = remember { mutableStateOf(default) }
    // The effect restarts whenever the hubRequest value read here changes between compositions, so
    // a request set while the hub is already showing is also applied.
    LaunchedEffect(vm.hubRequest) {
        val req = vm.hubRequest
        // Only an accepted request is cleared. A key outside valid stays set, so a hub whose set
        // contains it can still take it; for example, "arena" is left alone by BagHub and later
        // picked up by CityHub.
        if (req != null && req in valid) { sub.value = req; vm.hubRequest = null }
    }
    // Returning the MutableState itself lets BagHub use sub.value and the other hubs use
    // by-delegation; both read and write the same remembered value.
    return sub
}

// ──── Çanta — Envanter / Depo / Kasalar / Premium ──────────────────────────

@Composable
fun BagHub(vm: GameVm) {
    // "bag" and "sto" are both served by BagScreen, while "crates" and "premium" have their own
    // screens.
    val sub = rememberSub(vm, "bag", setOf("bag", "sto", "crates", "premium"))
    // Sums the counts of all crate entries; counts 2 and 3 give the label "Kasalar (5)", while an
    // empty list or a zero total gives the plain label.
    val crateN = vm.crates.sumOf { it.count }    // toplam kasa adedi (sekme adında göster)
    Column(Modifier.fillMaxWidth()) {
        // Each pair is key to label. BoldTabs gets the current key and a setter that writes the
        // chosen key back into sub, which recomposes the content below.
        BoldTabs(listOf("bag" to "Envanter", "sto" to "Depo",
            "crates" to if (crateN > 0) "Kasalar ($crateN)" else "Kasalar", "premium" to "Premium"),
            sub.value, { sub.value = it }, Modifier.padding(horizontal = 8.dp, vertical = 4.dp))
        // Subtracting the tab row keeps the screen from overgrowing its space; for example, 700
        // available becomes 654.
        CompositionLocalProvider(localAvailDp provides (localAvailDp.current - HUB_TABROW_USED_DP)) {
            // The else branch passes the raw key, so BagScreen receives either "bag" or "sto" and
            // decides which of the two to show.
            if (sub.value == "crates") CratesScreen(vm)
            else if (sub.value == "premium") PremiumBagScreen(vm)
            else BagScreen(vm, sub.value)   // seçili "bag"/"sto" sekmesini açar
        }
    }
}

/**
 * Thin wrapper around BlockButton: dot becomes its right-side dot and bright and badge pass
 * straight through, so every city card looks alike.
 */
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
    // Section keys accepted by this hub. Assigning sub writes the remembered state, which switches
    // between the card menu and a section.
    var sub by rememberSub(vm, "home", setOf("home", "market", "auction", "forge", "store", "arena", "tavern", "post"))
    // Lights the forge dot when at least one crafting job is ready; an empty job list gives false.
    val craftReady = vm.craftJobs.jobs.any { it.ready }
    // A null player or a zero alert count leaves the dot off.
    val auctionDot = (vm.me?.auctionAlerts ?: 0) > 0
    // Bekleyen düello uyarısı varsa nokta.
    val duelDot = (vm.me?.duelAlerts ?: 0) > 0
    // Taverna noktası: alınabilir giriş ödülü, ödülü alınmamış bitmiş görev, hiç seçim
    // yapılmamışken kalan seçim hakkı ya da alınabilir sunucu hedefi varsa yanar.
    val daily = vm.daily
    // The == true checks turn missing daily data into false. The choices clause needs both choices
    // left and no quest chosen yet, so choicesLeft 2 with one chosen quest does not light it.
    val tavernDot = daily?.login?.claimable == true ||
        daily?.quests?.any { it.done && !it.claimed } == true ||
        // Haftalık görevlerden bitip ödülü alınmamış olan varsa nokta.
        daily?.weekly?.quests?.any { it.done && !it.claimed } == true ||
        ((daily?.choicesLeft ?: 0) > 0 && daily?.quests?.none { it.chosen } == true) ||
        (vm.me?.serverGoalClaimable ?: 0) > 0
    // Arena ya da Taverna açılınca verisini yükle.
    LaunchedEffect(sub) {
        // The effect is keyed on sub, so each time arena or tavern is opened its data is loaded
        // again; other sections load nothing here.
        if (sub == "arena") vm.loadArena()
        if (sub == "tavern") vm.loadDaily()
    }
    // İlk girişte öğretici adımı 6'yı tamamla.
    LaunchedEffect(Unit) { vm.tutDone(6) }
    // While a section is open, back returns to the card menu; on the menu the handler is disabled
    // and back passes to outer handlers.
    BackHandler(enabled = sub != "home") { sub = "home" }
    // The menu is a column of cards, each of which only sets sub to its section key.
    if (sub == "home") {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OutlinedText("ŞEHİR", 24.sp, modifier = Modifier.fillMaxWidth(), strokeWidth = 6f, textAlign = TextAlign.Center)
            // The badge shows the player's premium credits next to the gem and shows 0 while vm.me
            // is null.
            val gemBadge: @Composable () -> Unit = {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                    Image(painterResource(R.drawable.prem_gem), contentDescription = null, modifier = Modifier.size(28.dp))
                    Text("${vm.me?.premiumCredits ?: 0L}", color = Color(0xFFFFE9A8), fontWeight = FontWeight.Bold, fontSize = 17.sp, maxLines = 1)
                }
            }
            // Positional arguments are dot then bright. Store is the only card with bright set and
            // the only one with a badge, and its dot is always off.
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
            // The energy text falls back to 5 while vm.arena is null, so the card reads 5/5 before
            // arena data exists.
            CityCard("arena", "Arena", "Oyuncularla kapış; puan ve altın kazan. Günlük ${vm.arena?.energy ?: 5}/5 hak. Düello: davet et, sırayla mini oyunla vur.",
                duelDot, false) { sub = "arena" }
            // The post card never shows a dot.
            CityCard("post", "Postane", "Reklam izle, Taş Gazete kazan; ödüllerde harca.", false, false) { sub = "post" }
        }
    } else {
        // Alt bölüm: üstte bir satır (◀ ŞEHİR + ikon + başlık), altında bölüm ekranı.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        // Section header: a back button to the city menu, the section's icon and its title.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Same effect as the system back handler above: it returns to the city menu.
            FancyButton("◀ ŞEHİR", modifier = Modifier.width(120.dp), fontSize = 13, height = 40.dp, compact = true) { sub = "home" }
            // Başlıkta bölümün küçük ikonu (GIcon)
            val ikon = when (sub) {
                "market" -> R.drawable.art_sehir_pazar;  "tavern" -> R.drawable.art_sehir_taverna
                "auction" -> R.drawable.art_sehir_muzayede;  "post" -> R.drawable.art_sehir_postane
                "arena" -> R.drawable.art_sehir_arena;  "store" -> R.drawable.art_sehir_magaza
                else -> R.drawable.art_sehir_demirci
            }
            // Any key not listed falls to the forge icon; with the valid set above, only "forge"
            // reaches that branch.
            GIcon(ikon, 44.dp)
            // The title mapping follows the same keys as the icon, with the same forge default.
            OutlinedText(when (sub) {
                "market" -> "PAZAR"; "tavern" -> "TAVERNA"; "auction" -> "MÜZAYEDE"
                "post" -> "POSTANE"; "arena" -> "ARENA"; "store" -> "MAĞAZA"; else -> "DEMİRCİ"
            }, 22.sp, strokeWidth = 5f)
        }
        // 46dp'lik üst satırı düşerek kullanılabilir yüksekliği ona uyarlıyoruz.
        CompositionLocalProvider(localAvailDp provides (localAvailDp.current - HUB_TABROW_USED_DP)) {
        // Dispatches on the section key; the else branch is the forge.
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
                // The forge screen comes first, and a collapsible materials section follows it in
                // the same column.
                ForgeScreen(vm)
                // Demirci altında açılır/kapanır Malzemeler ve Kaynaklar bölümü.
                var matOpen by remember { mutableStateOf(false) }
                // Tapping anywhere on the row flips matOpen. Because matOpen is remembered inside
                // the forge branch, it starts closed again each time the forge is reopened.
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFF2A1F14)).border(2.dp, Color(0xFF7A5E38), RoundedCornerShape(12.dp))
                        .clickable { matOpen = !matOpen }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
                ) {
                    Text("MALZEMELER VE KAYNAKLAR", color = C.gold, fontFamily = display,
                        fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    Text(if (matOpen) "▲" else "▼", color = C.gold, fontSize = 16.sp)
                }
                // MaterialsScreen is only composed while the section is open.
                if (matOpen) MaterialsScreen(vm)
            }
        }
        }
        }
    }
}

// Gradient kart (halkayla): sanat ikonu ya da emoji, baslik, aciklama ve ok.
@Composable fun CommunityCard(emoji: String, title: String, desc: String, dot: Boolean, height: Int, onClick: () -> Unit) {
    // One shape is shared by clip and border so the clipped gradient and the outline have the same
    // corners.
    val shape = RoundedCornerShape(14.dp)
    // A tap first plays the "tab" sound and then calls onClick.
    Row(Modifier.fillMaxWidth().height(height.dp).clip(shape)
        .background(Brush.verticalGradient(listOf(Color(0xFF4A3623), Color(0xFF241A10))))
        .border(2.5.dp, Brush.verticalGradient(listOf(Color(0xFFE6C070), Color(0xFF6B4A1E))), shape)
        .clickable { Sfx.play("tab"); onClick() }.padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(60.dp), contentAlignment = Alignment.Center) {
            // The emoji chooses the artwork. An emoji without a mapping is drawn as 40sp text in
            // the same 60dp box.
            val art = when (emoji) {
                "💬" -> R.drawable.art_topluluk_sohbet
                "📜" -> R.drawable.art_topluluk_haftalik
                "🏰" -> R.drawable.art_topluluk_klan
                "🤝" -> R.drawable.art_topluluk_arkadaslar
                "🏆" -> R.drawable.art_topluluk_siralama
                "🛡️" -> R.drawable.art_topluluk_profil
                else -> null
            }
            // Artwork and fallback text take the same slot, so the layout does not change between
            // the two.
            if (art != null) GIcon(art, 60.dp)
            else Text(emoji, fontSize = 40.sp)
            // The dot is aligned to the icon box's top-right corner, drawn over the artwork.
            if (dot) RedDot(Modifier.align(Alignment.TopEnd))   // bildirim var -> kirmizi nokta
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start) {
            // The title is limited to one line; the description may wrap.
            Text(title.trUp(), color = C.gold, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = display,
                maxLines = 1)
            Text(desc, color = Color(0xFFD9CDB3), fontSize = 12.sp, lineHeight = 16.sp)
        }
        Text("▶", color = C.gold, fontSize = 20.sp)
    }
}

// Community screen: keeps the selected sub-page in state, shows the hub menu or the
// chosen page, and shows the profile popup when a profile is loaded.
@Composable
fun CommunityHub(vm: GameVm) {
    // Section keys accepted by the community hub; "profile" is also the else branch of the section
    // dispatch below.
    var sub by rememberSub(vm, "home", setOf("home", "clan", "friends", "chat", "rank", "profile"))
    val me = vm.me
    val myClan = vm.myClan
    // Dot on the clan card: pending join requests, invites or incoming war challenges
    val clanDot = myClan?.clan?.requests?.isNotEmpty() == true || vm.myClan?.invites?.isNotEmpty() == true || (vm.clanWars?.incoming?.isNotEmpty() == true)
    // Keyed on the clan object: the tutorial step is reported once the player has a clan, and
    // again whenever that object changes while non-null.
    androidx.compose.runtime.LaunchedEffect(vm.myClan?.clan) { if (vm.myClan?.clan != null) vm.tutDone(7) }
    // Back inside a section returns to the community menu, as in the city hub.
    androidx.activity.compose.BackHandler(enabled = sub != "home") { sub = "home" }
    if (sub == "home") {
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            OutlinedText("TOPLULUK", fontSize = 24.sp, modifier = Modifier.fillMaxWidth(), strokeWidth = 6f, textAlign = TextAlign.Center)
            // Each emoji argument has to equal one of CommunityCard's keys to get artwork instead
            // of plain text.
            CommunityCard(emoji = "\uD83C\uDFF0", title = "Klan", desc = "Ortak kasa, ana ev, mutfak, savaş ve boss.", dot = clanDot, height = 92) { sub = "clan" }
            // A null player gives false, so the dot only shows with loaded data and at least one
            // friend request.
            CommunityCard(emoji = "\uD83E\uDD1D", title = "Arkadaşlar", desc = "Arkadaş ekle, özel mesajlaş, profillere bak.", dot = me != null && me.friendRequests > 0, height = 92) { sub = "friends" }
            CommunityCard(emoji = "\uD83D\uDCAC", title = "Sohbet", desc = "Sunucu, klan ve özel mesaj sohbetleri.", dot = me != null && me.unreadDm > 0, height = 92) { sub = "chat" }
            CommunityCard(emoji = "\uD83C\uDFC6", title = "Sıralama", desc = "Oyuncu, arena ve klan sıralamaları.", dot = false, height = 92) { sub = "rank" }
            CommunityCard(emoji = "\uD83D\uDEE1\uFE0F", title = "Profilim", desc = "Resim seç, kendini tanıt, rozetlerine bak.", dot = false, height = 92) { sub = "profile" }
        }
    } else {
        // Only chat gets a fixed height, LocalFitDp minus 8 (600 gives 592dp), so ChatPage's
        // weight(1f) has bounded space to fill; other pages size to their content.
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
                // Same effect as the back handler: returns to the community menu.
                FancyButton(text = "\u25C0 TOPLULUK", modifier = Modifier.width(140.dp), fontSize = 13, height = 40.dp, compact = true) { sub = "home" }
                OutlinedText(text = when (sub) {
                    "clan" -> "KLAN"
                    "friends" -> "ARKADAŞLAR"
                    "chat" -> "SOHBET"
                    "rank" -> "SIRALAMA"
                    else -> "PROFİLİM"
                }, fontSize = 20.sp, strokeWidth = 5f)
            }
            // The else branch covers "profile" and any other key that reaches it.
            when (sub) {
                "clan" -> ClanPage(vm)
                "friends" -> FriendsPage(vm)
                "chat" -> ChatPage(vm, Modifier.weight(1f))
                "rank" -> RankingPage(vm)
                else -> ProfilePage(vm)
            }
        }
    }
    // Composed after either branch, so the popup shows over the menu or over any section whenever
    // vm.profile is non-null.
    vm.profile?.let { ProfilePopup(vm, it) }
}

/**
 * Full-screen overlay: clearing vm.menuOpen closes it, and back is always captured while it is
 * composed because its handler has no enabled condition.
 */
@Composable
fun MenuOverlay(vm: GameVm) {
    BackHandler { vm.menuOpen = false }
    // Safe-drawing insets keep the header and content clear of system bars and cutouts while the
    // background fills the whole screen.
    Box(Modifier.fillMaxSize().gameBackground().windowInsetsPadding(WindowInsets.safeDrawing),
        contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedText("MENÜ", 22.sp, Modifier.weight(1f), strokeWidth = 5f)
                // The close button clears the same flag as the back handler.
                FancyButton("✕ KAPAT", primary = false, onClick = { vm.menuOpen = false },
                    modifier = Modifier.width(112.dp), fontSize = 13, height = 40.dp)
            }
            // weight(1f) gives MoreScreen all height under the header row, and FitContent sizes it
            // within that space.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                FitContent { MoreScreen(vm) }
            }
        }
    }
}

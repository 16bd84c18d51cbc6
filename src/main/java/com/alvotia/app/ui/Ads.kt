/*
 * Compose screens for the game's rewarded actions: a timed ad player, a dialog for choosing how to
 * pay for a reward, a button that opens that dialog, the AFK control panel, the Postane balance
 * screen and the AFK event log popup. All shared data lives in GameVm (ads, store, me, busy,
 * afkLog, tutStage). Each screen asks the view model to load in a LaunchedEffect on first
 * composition, then reads those fields and recomposes when they arrive. Reward flows run top-down:
 * RewardButton opens RewardPayDialog, which may hand off to AdPlayerDialog. That player must get a
 * nonce from startAd before it can call completeAd for the same ad.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.data.AfkReport
import kotlinx.coroutines.delay

// Kalan saniyeyi "X sa Y dk" ya da "Y dk" olarak yazar
private fun fmtLeft(sec: Int): String =
    if (sec >= 3600) "${sec / 3600} sa ${(sec % 3600) / 60} dk" else "${sec / 60} dk"

// ── Ödüllü reklam oynatıcı (örnek video) ──
@Composable
fun AdPlayerDialog(
    vm: GameVm,
    count: Int,
    onAllWatched: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Zero-based position in the run of count ads; bumping it restarts the effect keyed on index,
    // which begins the next ad.
    var index by remember { mutableIntStateOf(0) }
    // Drives both the countdown loop and the bar label, so -1 must mean "no ad started yet" and
    // never a real time.
    var secsLeft by remember { mutableIntStateOf(-1) }   // -1 hazırlan, 0 bitti
    // Starts at 15 only for display and is overwritten by the seconds startAd returns; the
    // explanatory text below checks this for 0.
    var totalSecs by remember { mutableIntStateOf(15) }  // reklamsız = 0
    // Keys the countdown effect, so a fresh nonce starts a fresh countdown and null stops it from
    // running.
    var nonce by remember { mutableStateOf<String?>(null) }
    var finishing by remember { mutableStateOf(false) }

    // Clears the state before each ad so the bar shows "Hazırlanıyor…" and the previous nonce
    // can't be completed twice. A null nonce from startAd closes the dialog instead of playing.
    LaunchedEffect(index) {
        secsLeft = -1; nonce = null; finishing = false
        vm.startAd { n, secs ->
            if (n == null) onDismiss() else {
                nonce = n; totalSecs = secs; secsLeft = secs
            }
        }
    }
    // Runs once per nonce. When the reset above sets nonce to null, the early return keeps the
    // countdown idle until startAd supplies a new one.
    LaunchedEffect(nonce) {
        val n = nonce ?: return@LaunchedEffect
        // Ticks once per second, so a 15 s ad calls completeAd after about 15 s. With 0 seconds
        // the loop is skipped and completion is immediate. A new nonce cancels this coroutine
        // mid-loop.
        while (secsLeft > 0) { delay(1000); secsLeft -= 1 }
        finishing = true
        // A failed completion closes the dialog. Otherwise the player advances or finishes: with
        // count = 3, success at index 2 gives 3 >= 3 and fires onAllWatched, while index 0 or 1
        // just moves to the next ad.
        vm.completeAd(n) { ok ->
            if (!ok) onDismiss()
            else if (index + 1 >= count) onAllWatched() else index += 1
        }
    }

    // The title counts from 1, so index 0 of 2 shows "Reklam 1/2".
    GamePopup("Reklam ${index + 1}/$count", onDismiss) {
        // Örnek video sahnesi
        Text("📺", fontSize = 56.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
        Text(
            "ÖRNEK REKLAM", color = C.gold, fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        Text(
            if (totalSecs == 0) "Reklamsız üyeliğin var: reklam izlemeden ödülün veriliyor."
            else "Gerçek reklamlar yakında. Şimdilik ödül için süreyi bekle.",
            color = C.muted, fontSize = 13.sp,
        )
        // Fraction for the progress bar: preparing is empty and zero-second ads are full. Example:
        // totalSecs 15 with secsLeft 5 gives 1 − 5/15 ≈ 0.67.
        val f = when {
            secsLeft < 0 -> 0f
            totalSecs > 0 -> 1f - secsLeft.toFloat() / totalSecs
            else -> 1f
        }
        // Label precedence is preparing, then finishing, then remaining seconds. Finishing covers
        // the wait for completeAd after the countdown hits 0.
        GameBar(f, Color(0xFF3DBE6A), 20.dp,
            if (secsLeft < 0) "Hazırlanıyor…"
            else if (finishing) "Tamamlanıyor…" else "$secsLeft sn")
        // Cancelling only calls onDismiss. The effects leave composition with the dialog, which
        // cancels any running countdown.
        FancyButton(
            "VAZGEÇ", modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 44.dp,
            primary = false,
        ) { onDismiss() }
    }
}

// ── Ödemeli kaynak seçimi ──
@Composable
fun RewardPayDialog(
    vm: GameVm,
    kind: String,
    jobId: String? = null,
    slot: Int? = null,
    onDismiss: () -> Unit,
) {
    // Fiyatları ve mağaza stokunu sunucudan al
    LaunchedEffect(Unit) { vm.loadAds(); vm.loadStore() }
    // The price entry is matched by kind and stays null until loadAds fills vm.ads, so every
    // branch below must handle a null price.
    val ads = vm.ads
    val price = ads?.prices?.find { it.kind == kind }
    var watching by remember { mutableStateOf(false) }
    // With no profile loaded, the balance counts as 0 gems.
    val credits = vm.me?.premiumCredits ?: 0L

    // While watching, the ad player replaces the payment popup entirely, and the return keeps both
    // from composing together. The player runs price.tg ads and buys the reward only after all of
    // them finish. Cancelling the player returns to this choice screen.
    if (watching && price != null) {
        AdPlayerDialog(
            vm, count = price.tg,
            onAllWatched = {
                watching = false; onDismiss()
                vm.rewardBuy(kind, "tg", jobId, slot)
            },
            onDismiss = { watching = false },
        )
        return
    }

    GamePopup(price?.name ?: "Ödül", onDismiss) {
        // The return exits only the popup's content lambda, leaving the titled popup showing a
        // loading line until prices arrive.
        if (price == null || ads == null) {
            Text("Yükleniyor…", color = C.muted); return@GamePopup
        }
        Text("Nasıl ödemek istersin?", color = C.text, fontSize = 15.sp)

        // Stock comes from the store product keyed "rw_" plus kind, for example "rw_afk_plus". It
        // counts as 0 when the store isn't loaded or has no such product.
        val stock = vm.store?.products?.find { it.key == "rw_$kind" }?.owned ?: 0

        // Reklam izle (reklamsız üyelik = aynı hak, anında, izleme atlanır)
        val reklamsiz = vm.me?.adFree == true
        // Enabled only when today's remaining ad allowance covers the price. For example, adsLeft
        // 2 against a price of 3 disables it.
        FancyButton(
            (if (reklamsiz) "\uD83D\uDCF0 REKLAMSIZ: ${price.tg} TAŞ GAZETEYİ DİREKT AL VE KULLAN"
            else "\uD83D\uDCFA ${price.tg} REKLAM İZLE") + "  (bugün ${ads.adsLeft} hakkın var)",
            enabled = !vm.busy && ads.adsLeft >= price.tg,
            modifier = Modifier.fillMaxWidth(), fontSize = 13, height = 48.dp,
        ) { watching = true }

        // Taş Gazete ile öde
        val tgTotal = ads.tgTotal
        // Pays from the tg balance right away, closing the popup before the request goes out.
        FancyButton(
            "\uD83D\uDCF0 ${price.tg} TAŞ GAZETE  (bakiye $tgTotal)",
            enabled = !vm.busy && tgTotal >= price.tg,
            modifier = Modifier.fillMaxWidth(), fontSize = 13, height = 48.dp,
        ) { onDismiss(); vm.rewardBuy(kind, "tg", jobId, slot) }

        // Çantadaki stok (ücretsiz) veya elması ver, anında al
        if (stock > 0) {
            // Owned stock takes priority, so the gem button is shown only when stock is 0.
            FancyButton(
                "\uD83C\uDF92 ÇANTADAN KULLAN  (stok $stock)", enabled = !vm.busy, primary = false,
                modifier = Modifier.fillMaxWidth(), fontSize = 13, height = 48.dp,
            ) {
                onDismiss(); vm.rewardBuy(kind, "stock", jobId, slot)
            }
        } else {
            // canGems changes only the label text; the button's enabled state depends on busy
            // alone.
            val canGems = credits >= price.gems
            FancyButton(
                if (canGems) "\uD83D\uDC8E AL VE KULLAN  (\uD83D\uDC8E ${price.gems})"
                else "\uD83D\uDC8E ELMAS YETMİYOR  (\uD83D\uDC8E ${price.gems})",
                enabled = !vm.busy, primary = false,
                modifier = Modifier.fillMaxWidth(), fontSize = 13, height = 48.dp,
            ) {
                onDismiss()
                // The reward purchase is passed as the callback of useOrBuy, so it runs from that
                // call rather than right after this line.
                vm.useOrBuy("rw_$kind", stock, "use") {
                    vm.rewardBuy(kind, "stock", jobId, slot)
                }
            }
        }
    }
}

// ── Ödüllü işlem butonu: dokun → ödeme seçimi ──
@Composable
fun RewardButton(
    vm: GameVm,
    kind: String,
    label: String,
    enabled: Boolean = true,
    jobId: String? = null,
    modifier: Modifier = Modifier,
    slot: Int? = null,
) {
    // Each RewardButton keeps its own open flag, so two buttons on one screen open independent
    // dialogs.
    var open by remember { mutableStateOf(false) }
    FancyButton(
        label, enabled = enabled && !vm.busy, primary = false, modifier = modifier,
        fontSize = 12, height = 42.dp,
    ) { open = true }
    if (open) {
        // Dismissing the dialog resets open, which removes the dialog from composition.
        RewardPayDialog(vm, kind, jobId, slot, onDismiss = { open = false })
    }
}

// ── AFK kontrol paneli (harita ve maden) ──
@Composable
fun AfkControlPanel(vm: GameVm, s: AfkReport, left: Int, onStopped: () -> Unit = {}) {
    // Bakiyeyi ve mağaza stokunu yükle
    LaunchedEffect(Unit) { vm.loadAds(); vm.loadStore() }
    val ads = vm.ads
    // Any tutStage of 0 or above counts as tutorial, which hides both the reward row and its help
    // text.
    val tutorial = vm.tutStage >= 0  // tutorial'da ödüllü butonlar gizlenir
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A positive kind marks a mine session: the title uses the mine name and falls back to the
        // map name when that is null.
        GoldTitle(
            if (s.kind > 0) "${s.mineName ?: s.mapName} madeni" else "${s.mapName} • AFK",
            15,
        )
        Line("Kalan süre", fmtTime(left))
        // onStopped is called straight after stopAfk is issued, not after the request finishes.
        FancyButton(
            if (s.kind > 0) "DURDUR VE TOPLA" else "DURDUR",
            enabled = !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 16, height = 48.dp,
            primary = false,
        ) { vm.stopAfk(); onStopped() }
        // ±30 dk (seans başı birer kez): reklam, Taş Gazete ya da mağaza ürünüyle.
        // +30 süreyi uzatır; −30 ileri sarar, o sürenin kazancı hemen işlenir.
        // Tutorial'da gizli.
        if (!tutorial) Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Usable once per session: after s.adExtended becomes true, the button shows a tick
            // and is disabled.
            RewardButton(
                vm, kind = "afk_plus",
                label = if (s.adExtended) "+30 dk ✓" else "+30 dk",
                enabled = !s.adExtended,
                modifier = Modifier.weight(1f),
            )
            // Besides the once-per-session flag, this needs more than 1890 s left. For example,
            // 1900 s enables it and 1890 s does not.
            RewardButton(
                vm, kind = "afk_minus",
                label = if (s.adShortened) "−30 dk ✓" else "−30 dk",
                // −30 dk yalnızca 1890 sn'den fazla süre kaldıysa
                enabled = !s.adShortened && left > 1890,
                modifier = Modifier.weight(1f),
            )
        }
        if (!tutorial) Text(
            "Her seansta +30 dk ve −30 dk birer kez (reklam, Taş Gazete " +
                "${ads?.tgTotal ?: 0} ya da Mağaza ürünüyle). −30 dk ileri sarar: " +
                "o sürenin kasa/yaratık kazancı hemen işlenir.",
            color = C.muted, fontSize = 11.sp,
        )
        // Bu oturumun özeti
        var logOpen by remember { mutableStateOf(false) }
        GoldTitle("BU OTURUM", 13)
        if (s.kind > 0) {
            // Mine sessions show MineLive instead of the battle summary and log button, so the log
            // popup is only opened from map sessions.
            MineLive(s)
        } else {
            Line("Öldürülen düşman", "${s.wins}  (${s.rounds} tur)" +
                    if (s.losses > 0) " • ${s.losses} yenilgi" else "")
            Line("Kazanılan", "${s.xpGained} XP, ${s.goldGained} Gold" +
                    if (s.levelsGained > 0) " • +${s.levelsGained} seviye" else "")
            // The loot count is the sum of all five drop categories. For example, 3 common, 1 rare
            // and 0 of the rest shows 4.
            Line("Düşen ganimet",
                "${s.drops.common + s.drops.rare + s.drops.map + s.drops.material + s.drops.shard}")
            if (s.potsUsed > 0) Line("Kullanılan pot", "${s.potsUsed}")
            // Olay günlüğü: son AFK seansının savaşları
            FancyButton(
                "📜 OLAY GÜNLÜĞÜ", primary = false, modifier = Modifier.fillMaxWidth(),
                fontSize = 14, height = 46.dp,
            ) { logOpen = true }
        }
        // The popup sits outside the if/else, but only the map branch can set logOpen.
        if (logOpen) AfkLogPopup(vm) { logOpen = false }
    }
}

// ── Postane: Taş Gazete bakiyesi ve örnek reklam (+1 Taş Gazete) ──
@Composable
fun PostaneScreen(vm: GameVm) {
    // The screen reloads ads and store every time it enters composition.
    LaunchedEffect(Unit) { vm.loadAds(); vm.loadStore() }
    val a = vm.ads
    var watching by remember { mutableStateOf(false) }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("TAŞ GAZETE", color = C.muted, fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Image(
                        painter = painterResource(R.drawable.prem_tas_gazete),
                        contentDescription = null, modifier = Modifier.size(34.dp),
                    )
                    Text(
                        "${a?.tgTotal ?: 0}",
                        color = C.gold, fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The daily total is derived as watched plus remaining. For example, 4 watched and 11
            // left shows "4/15". Before loading it reads 0/15, because adsLeft defaults to 15
            // here.
            Text(
                "Bugün ${a?.adsToday ?: 0}/${(a?.adsToday ?: 0) + (a?.adsLeft ?: 15)} reklam",
                color = C.muted, fontSize = 12.sp,
            )
        }
        // 1) Dünden kalanlar
        if ((a?.tgPrev ?: 0) > 0) {
            // The condition is true only when a is non-null, because a null a yields 0. fmtLeft
            // turns 5400 s into "1 sa 30 dk" and 3599 s into "59 dk".
            Text(
                "⏳ Dünden kalan ${a!!.tgPrev} Taş Gazete ${fmtLeft(a.prevExpiresInSeconds)} sonra silinir.",
                color = Color(0xFFFFB066), fontSize = 12.sp,
            )
        }
        // 2) Bugünkü: sadece sayı + bitiş (yarın gece yarısı)
        if ((a?.tgToday ?: 0) > 0) {
            Text(
                "Bugün kazandığın ${a!!.tgToday} Taş Gazete yarın gece yarısına kadar " +
                    "(${fmtLeft(a.todayExpiresInSeconds)}) geçerli.",
                color = C.muted, fontSize = 12.sp,
            )
        }
        // Before the ad info loads, adsLeft defaults to 1, so the button is enabled and labelled
        // for watching.
        FancyButton(
            (if ((a?.adsLeft ?: 1) <= 0) "BUGÜNLÜK REKLAM BİTTİ"
            else if (vm.me?.adFree == true) "📰 +1 TAŞ GAZETE AL  (reklamsız üyelik)"
            else "📺 REKLAM İZLE  (+1 Taş Gazete)"),
            enabled = !vm.busy && (a?.adsLeft ?: 1) > 0,
            modifier = Modifier.fillMaxWidth(), fontSize = 17, height = 56.dp,
        ) { watching = true }
        // Shown only for ad-free members with remaining allowance. It claims every remaining ad at
        // once through claimAllAds, without playing them.
        if (vm.me?.adFree == true && (a?.adsLeft ?: 0) > 0)
            FancyButton(
                "📰 REKLAMSIZ HAKLARI AL  (+${a?.adsLeft} Taş Gazete, hemen)",
                enabled = !vm.busy,
                modifier = Modifier.fillMaxWidth(), fontSize = 15, height = 52.dp,
            ) {
                vm.claimAllAds()
            }
        GoldTitle("TAŞ GAZETE NEREDE HARCANIR?", 13)
        // Liste, reklam bilgisindeki fiyatlardan gelir
        (a?.prices ?: emptyList())
            .filter { it.tg > 0 }
            .forEach {
                // Only prices with a positive tg cost are listed, each with its gem alternative.
                Text("• ${it.name}: ${it.tg} Taş Gazete (ya da ${it.gems} \uD83D\uDC8E)",
                    color = C.text, fontSize = 13.sp)
            }
        Text(
            "AFK/maden ödülleri haritadaki ve maden ekranındaki panelde, boss " +
            "ve Demirci ödülleri kendi ekranlarında. Her ödülü doğrudan " +
            "reklam izleyerek de alabilirsin.",
            color = C.muted, fontSize = 12.sp,
        )
    }
    // A single ad. Both callbacks only close the player, so nothing on this screen calls rewardBuy
    // after it.
    if (watching) {
        AdPlayerDialog(vm, count = 1,
            onAllWatched = { watching = false },
            onDismiss = { watching = false })
    }
}

// "m:ss"
private fun fmtEventTime(sec: Int): String =
    "%d:%02d".format(sec / 60, sec % 60)

// Olay günlüğü: seans boyunca her savaşın özeti
@Composable
fun AfkLogPopup(vm: GameVm, onClose: () -> Unit) {
    // The log is loaded when the popup opens and reloaded by the YENİLE button. Until the first
    // load it shows the loading line.
    LaunchedEffect(Unit) { vm.loadAfkLog() }
    val log = vm.afkLog
    GamePopup("Olay günlüğü", onClose) {
        if (log == null) {
            Text("Yükleniyor…", color = C.muted); return@GamePopup
        }
        // A positive kind means a mining session, which has no battle events, so the popup stops
        // after a notice.
        if (log.kind > 0) {
            // Madenci için savaş günlüğü yok
            Text("Madencilik için olay günlüğü yok; kazanç özeti maden ekranında.",
                color = C.muted, fontSize = 13.sp)
            return@GamePopup
        }
        Text(
            "${log.mapName} • ${if (log.active) "sürüyor" else "bitti"}",
            color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold,
        )
        Text(
            "${log.battles} savaş • ${log.wins} zafer • ${log.losses} yenilgi" +
                " • ${log.xpGained} XP • ${log.goldGained} Gold",
            color = C.muted, fontSize = 12.sp,
        )
        FancyButton(
            "YENİLE", enabled = !vm.busy, primary = false, modifier = Modifier.fillMaxWidth(),
            fontSize = 13, height = 40.dp,
        ) { vm.loadAfkLog() }
        // The empty-list notice is followed by a loop that draws nothing when the list is empty.
        if (log.events.isEmpty()) {
            Text("Henüz savaş yok. İlk savaş birkaç dakika içinde olur.",
                color = C.muted, fontSize = 13.sp)
        }
        for (e in log.events) {
            // Colour priority is death, then win, then plain loss, so an event with both died and
            // won set shows red.
            val tone = when {
                e.died -> Color(0xFFE05050)
                e.won -> C.ok
                else -> Color(0xFFE88080)
            }
            Column(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                // fmtEventTime writes e.t as minutes and zero-padded seconds, so 125 becomes
                // "2:05".
                Text(
                    "${fmtEventTime(e.t)}  ⚔ ${e.monster} ile kapıştın — " +
                        when { e.died -> "CANIN BİTTİ"; e.won -> "ZAFER"; else -> "YENİLDİN" },
                    color = tone, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
                // Rounds are always listed. Damage and crits appear only when positive, and XP and
                // gold only on a win.
                val parts = buildList {
                    add("${e.rounds} tur")
                    if (e.damageTaken > 0) add("−${e.damageTaken} can")
                    if (e.crits > 0) add("${e.crits} kritik")
                    if (e.won) {
                        add("+${e.xp} XP")
                        add("+${e.gold} altın")
                    }
                    if (e.drop.isNotEmpty()) add("📦 ${e.drop}")
                    if (e.levelUp) add("⬆ Seviye atladın!")
                }
                // The detail line turns gold when the battle dropped loot or gave a level-up, and
                // stays muted otherwise.
                Text(
                    parts.joinToString(" • "),
                    color = if (e.drop.isEmpty() && !e.levelUp) C.muted else C.gold,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

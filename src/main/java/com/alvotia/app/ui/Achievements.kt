/*
 * Renders the achievements screen and the banner that announces a newly earned achievement,
 * reading all data from GameVm. AchievementsPage asks vm.loadAch() for data once and shows a
 * loading text while vm.ach is null. It then filters achievements by the selected category tab and
 * draws one AchCard for each; claiming goes back through vm.claimAch, and picking a title writes
 * vm.title. CelebrationOverlay shows the head of the vm.celebrate queue and removes it after a
 * delay or on tap, and it stays hidden while vm.bossFight is set. medalRes turns a tier index into
 * a medal drawable for both.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.data.Achievement
import kotlinx.coroutines.delay

/**
 * Index 0 gives bronze and 1 gives silver; every other value, including negatives and 3 or more,
 * falls to gold.
 */
fun medalRes(tier: Int) = when (tier) {
    0 -> R.drawable.medal_bronze
    1 -> R.drawable.medal_silver
    else -> R.drawable.medal_gold
}

/** Bildirim kırmızı noktası. */
@Composable
fun RedDot(modifier: Modifier = Modifier, size: Dp = 12.dp) {
    // The caller's modifier is applied first, then the fixed size, circle clip, gradient fill and
    // border ring; size defaults to 12.dp.
    Box(modifier
        .size(size)
        .clip(CircleShape)
        .background(Brush.verticalGradient(listOf(Color(0xFFFF7A6E), Color(0xFFC21E24))))
        .border(1.5.dp, Color(0xFFFFE6A8), CircleShape))
}

/**
 * One achievement row with a medal, a name with a difficulty badge or star row, the description,
 * progress toward the current tier, that tier's reward, a title line, and a claim button while a
 * reward waits. busy disables that button.
 */
@Composable
private fun AchCard(a: Achievement, onClaim: () -> Unit, busy: Boolean) {
    val shape = RoundedCornerShape(12.dp)
    // done holds once every tier is reached; a tiersReached above tierCount also counts.
    val done = a.tiersReached >= a.tierCount
    // The medal shows the last reached tier, so tiersReached 2 gives index 1, silver. With none
    // reached it falls back to 0 and is drawn faded at 0.28 alpha. A single-tier achievement
    // always gets index 2, gold.
    val idx = (a.tiersReached - 1).coerceAtLeast(0).let { if (a.tierCount == 1) 2 else it }
    // This is the threshold of the next unreached tier divided by divisor, floored at 1. The index
    // is clamped to the last tier, so a finished achievement still reads a valid entry. Example:
    // tiersReached 1, thresholds 1000 and 5000, divisor 100 gives 5000 / 100 = 50. A missing tier
    // falls back to a.target.
    val nextTarget = a.tiers.getOrNull(a.tiersReached.coerceAtMost(a.tierCount - 1))?.threshold
        ?.div(a.divisor.coerceAtLeast(1)) ?: a.target
    val shown = if (done) a.target else nextTarget
    // Progress is capped at the shown target; a finished achievement reads target/target.
    val prog = if (done) a.target else a.progress.coerceAtMost(shown)
    // Hidden achievements that are not yet revealed get a "?" over the medal and skip the bar,
    // reward and title lines.
    val hiddenLocked = a.hidden && !a.revealed
    Row(modifier = Modifier
        .fillMaxWidth()
        .clip(shape)
        .background(
            Brush.verticalGradient(
                if (a.claimable) listOf(Color(0xFF4A4020), Color(0xFF2A2210))
                else listOf(Color(0xFF3F3123), Color(0xFF241A10)))
        )
        .border(2.dp, if (a.claimable) C.gold else Color(0xFF7A5E38), shape)
        .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.size(54.dp), contentAlignment = Alignment.Center) {
            Image(painterResource(medalRes(idx)), null,
                Modifier.size(54.dp).alpha(if (a.tiersReached > 0) 1f else 0.28f))
            if (hiddenLocked) Text("?", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(a.name.trUp(), color = C.text, fontSize = 13.sp, fontFamily = display,
                    fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f, fill = false))
                if (a.difficulty.isNotEmpty()) {
                    // Three named labels have their own colour; any other non-empty label gets a
                    // fallback colour.
                    val dc = when (a.difficulty) { "Kolay" -> Color(0xFF58C46A); "Orta" -> Color(0xFF4C93FF); "Zor" -> Color(0xFFB36BFF); else -> Color(0xFFFF8A3C) }
                    Text(a.difficulty.trUp(), color = Color.White, fontSize = 11.sp, fontFamily = display,
                        fontWeight = FontWeight.Bold, maxLines = 1,
                        modifier = Modifier
                            .background(dc.copy(alpha = 0.85f), RoundedCornerShape(6.dp))
                            .border(1.dp, dc, RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 1.dp))
                } else {
                    // One star per tier, filled up to tiersReached: 3 tiers with 1 reached gives
                    // ★☆☆.
                    Text((1..a.tierCount).joinToString("") { if (it <= a.tiersReached) "★" else "☆" },
                        color = C.gold, fontSize = 12.sp)
                }
            }
            Text(a.description, color = C.muted, fontSize = 12.sp, lineHeight = 13.sp, maxLines = 2)
            if (!hiddenLocked) {
                // A zero or negative target gives an empty bar instead of a non-finite fraction.
                val ppct = if (shown > 0) prog.toFloat() / shown else 0f
                GameBar(ppct, if (done) Color(0xFFE5AE40) else Color(0xFF3B82F6), 15.dp,
                    "$prog/$shown" + (if (a.unit.isNotEmpty()) " ${a.unit}" else ""))
                // kademe ödülleri
                val rt = a.tiers.getOrNull(if (a.claimable) a.tiersClaimed else a.tiersReached.coerceAtMost(a.tierCount - 1))
                // Nothing is drawn when the index falls outside tiers. Gold is always listed;
                // shards, particles and a material appear only when above zero or present.
                if (rt != null) Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("ÖDÜL:", color = C.muted, fontSize = 12.sp)
                    ResChip(R.drawable.art_ust_altin, "${rt.gold}")
                    if (rt.shards > 0) ResChip(R.drawable.art_kaynak_sarj, "${rt.shards}")
                    if (rt.particles > 0) ResChip(R.drawable.art_kaynak_efsun, "${rt.particles}")
                    rt.matKey?.let { ResChip(matIcon(it), "${rt.matAmount}") }
                }
                // Only achievements with a title get this line; a check mark and a different
                // colour show that it is earned.
                a.title?.let { t ->
                    val earned = a.titleEarned
                    Text("Unvan: $t${if (earned) "  ✓" else ""}",
                        color = if (earned) C.ok else C.muted, fontSize = 12.sp)
                }
            }
        }
        if (a.claimable) FancyButton("ÖDÜLÜ AL", enabled = !busy, modifier = Modifier.width(84.dp), height = 44.dp,
            fontSize = 12, onClick = onClaim)
    }
}

@Composable
fun AchievementsPage(vm: GameVm) {
    // A null value means the data has not arrived; the page then shows only the loading text and
    // returns.
    val r = vm.ach
    // The selected tab starts at the first entry of cats.
    var cat by remember { mutableStateOf("Savaş") }
    var titlePopup by remember { mutableStateOf(false) }
    // This sits before the null check, so loading is requested even on the pass that returns
    // early.
    LaunchedEffect(Unit) { vm.loadAch() }
    if (r == null) { Text("Yükleniyor…", color = C.muted, fontSize = 16.sp); return }
    // The tab order is fixed. An achievement whose category is not listed appears in no tab and
    // adds to no waiting count.
    val cats = listOf("Savaş", "Boss", "AFK", "Maden", "Arena", "Kasa", "Demirci", "Parçalama",
        "Pazar", "Gelişim", "Koleksiyon", "Klan", "Müzayede", "Topluluk", "Zorluk", "Gizli")
    val list = r.achievements.filter { it.category == cat }
    // Ödül bekleyen kategoriler (kırmızı nokta)
    val waiting = cats.map { it to r.achievements.count { a -> a.category == it && a.claimable } }
        .filter { it.second > 0 }
    // Height is capped at localAvailDp.current minus 60 but never below 300, and the content
    // scrolls inside that cap. For example, 700 gives 640 and 320 gives 300.
    Column(Modifier.heightIn(max = Math.max(localAvailDp.current - 60f, 300f).dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // üst şerit
        Ornate(Modifier.fillMaxWidth(), padding = 12.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Image(painterResource(R.drawable.medal_gold), null, Modifier.size(34.dp))
                    // Counts reached tiers across all achievements against the total, not just
                    // those in the current tab.
                    OutlinedText("${r.reachedTiers} / ${r.totalTiers} BAŞARI", fontSize = 18.sp, strokeWidth = 5f)
                    Spacer(Modifier.weight(1f))
                    if (r.claimableTiers > 0) Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        RedDot()
                        Text("${r.claimableTiers}", color = Color(0xFFFFB0A0), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // maxOf keeps the fraction defined with no tiers: 0 / 1 gives an empty bar.
                GameBar(r.reachedTiers.toFloat() / maxOf(r.totalTiers, 1), Color(0xFFE5AE40), 14.dp)
                // waiting keeps only categories with at least one claimable achievement, in tab
                // order, for example "Savaş 2 • Kasa 1". The same set marks the red dots on the
                // tabs.
                if (waiting.isNotEmpty()) Text("Alınacak ödül: " + waiting.joinToString(" • ") { "${it.first} ${it.second}" },
                    color = Color(0xFFFFB0A0), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                // ünvan
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Unvan: ${r.title ?: "—"}", color = C.gold, fontSize = 13.sp,
                        fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
                    // Disabled while r.titles is empty.
                    FancyButton("UNVAN SEÇ", enabled = r.titles.isNotEmpty(), primary = false, fontSize = 12, height = 44.dp) { titlePopup = true }
                }
            }
        }
        // kategori sekmeleri (5'er satır); ödül bekleyen kategoride kırmızı nokta
        cats.chunked(5).forEach { row ->
            GameTabs(row.map { it to it.replace("Parçalama", "Parça").replace("Koleksiyon", "Koleks.") },
                cat, { cat = it }, dots = waiting.map { it.first }.toSet())
        }
        // Only cards of the selected category are drawn. Each claim passes the achievement itself
        // to vm.claimAch, and vm.busy disables every claim button at once.
        list.forEach { a -> AchCard(a, onClaim = { vm.claimAch(a) }, busy = vm.busy) }
        Spacer(Modifier.height(12.dp))
    }
    // The current title is marked and highlighted. Choosing an entry or removing the title sets
    // vm.title and closes the popup.
    if (titlePopup) GamePopup("Unvan seç", onClose = { titlePopup = false }) {
        if (r.titles.isEmpty()) Text("Henüz unvanın yok. Bir başarının son kademesini tamamlayıp ödülünü al.",
            color = C.muted, fontSize = 14.sp)
        r.titles.forEach { t ->
            FancyButton(if (t == r.title) "✓ $t" else t, primary = t == r.title, fontSize = 14, modifier = Modifier.fillMaxWidth()) {
                vm.title = t; titlePopup = false
            }
        }
        // The remove option appears only while a title is set.
        if (r.title != null) FancyButton("Unvanı kaldır", primary = false, modifier = Modifier.fillMaxWidth(), fontSize = 13) {
            vm.title = null; titlePopup = false
        }
    }
}

/** Başarı kazanılınca çıkan basit bildirim + konfeti. Boss savaşı sürerken
 *  gösterilmez (kuyrukta bekler); tutorial sırasında daha kısa süre kalır. */
@Composable
fun CelebrationOverlay(vm: GameVm, modifier: Modifier) {
    // While a boss fight is active nothing is shown and the queue is left as is, so entries wait
    // until vm.bossFight is null.
    if (vm.bossFight != null) return // boss savaşı sürerken kuyrukta bekler
    // Only the head of vm.celebrate is shown; an empty queue renders nothing.
    val cur = vm.celebrate.firstOrNull() ?: return
    // tick restarts at 0 for each new head and is bumped when the effect starts; it is passed to
    // BurstFx.
    var tick by remember(cur) { mutableIntStateOf(0) }
    // The effect is keyed on cur. When a dismiss changes the head, it restarts with a fresh timer:
    // 2 s while tutStage is 0 or more, otherwise 3 s.
    LaunchedEffect(cur) {
        tick++
        delay(if (vm.tutStage >= 0) 2000L else 3000L)
        vm.dismissCelebration()
    }
    // The whole overlay is tappable with no visual indication.
    val src = remember { MutableInteractionSource() }
    Box(modifier.clickable(interactionSource = src, indication = null) {
        // Tutorial sırasında tek dokunuş tüm kutlamaları kapatır.
        if (vm.tutStage >= 0) vm.dismissAllCelebrations() else vm.dismissCelebration()
    }) {
        BurstFx(tick, Modifier.matchParentSize(), Color(0xFFFFE08A), 14, 110.dp, R.drawable.fx_star_06)
        Ornate(Modifier.fillMaxWidth(), padding = 10.dp, fill = listOf(Color(0xF0504020), Color(0xF01E150D))) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The medal comes from the text ending: "Altın" gives index 2, "Gümüş" gives 1,
                // anything else gives 0.
                val ti = when { cur.endsWith("Altın") -> 2; cur.endsWith("Gümüş") -> 1; else -> 0 }
                Image(painterResource(medalRes(ti)), null, Modifier.size(46.dp))
                Column {
                    Text("BAŞARI KAZANILDI!", color = C.gold, fontSize = 12.sp, fontFamily = display,
                        fontWeight = FontWeight.Bold)
                    Text(cur, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                    Text("Diğer → Başarılar: ÖDÜLÜ AL  •  kapatmak için dokun", color = C.muted, fontSize = 12.sp)
                }
            }
        }
    }
}

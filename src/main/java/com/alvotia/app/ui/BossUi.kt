/*
 * Compose screens for boss fights: a shared damage leaderboard, a step-by-step raid replay popup,
 * a clan boss tab and a collapsible world boss card. Both boss views read state from GameVm
 * (clanBoss, worldBoss, bossRaid, busy) and send loads, attacks and closes back through its
 * methods. Whenever vm.bossRaid is non-null, either view shows BossRaidPopup. That popup advances
 * a local step counter from a LaunchedEffect keyed on the step itself. DamageTable serves both
 * views, and clanMode only changes how the damage value is formatted.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.BossRaid
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.DamageRow
import com.alvotia.app.data.RaidFighter
import kotlinx.coroutines.delay

/**
 * Ranks 1 to 3 map to medal emoji, and any other value, including 0 or negatives, becomes "#" plus
 * the number, e.g. 7 gives "#7".
 */
private fun medal(rank: Int): String = when (rank) { 1 -> "🥇"; 2 -> "🥈"; 3 -> "🥉"; else -> "#$rank" }

private fun fmtDur(sec: Int): String {
    // Integer division drops leftover seconds. For example, 90061 gives d=1, h=1, m=1 and prints
    // "1g 1sa", because minutes are omitted once days are present. 3700 prints "1sa 1dk", and
    // anything under 60 prints "0dk".
    val d = sec / 86400; val h = (sec % 86400) / 3600; val m = (sec % 3600) / 60
    return when { d > 0 -> "${d}g ${h}sa"; h > 0 -> "${h}sa ${m}dk"; else -> "${m}dk" }
}

/** Tek hasar satırı (sıralama). */
@Composable
private fun DamageLine(r: DamageRow, clanMode: Boolean) {
    ClanRow {
        // The top three get a large gold medal, and lower ranks get a smaller muted "#n" label in
        // the same fixed 36dp column.
        Text(medal(r.rank), color = if (r.rank <= 3) C.gold else C.muted,
            fontSize = if (r.rank <= 3) 20.sp else 13.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.width(36.dp), textAlign = TextAlign.Center)
        Text(avatarOf(r.avatarId), fontSize = 22.sp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text((if (r.mine) "▶ " else "") + r.name + "  Sv " + r.level,
                color = if (r.mine) C.gold else C.text, fontSize = 13.sp,
                fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            // sharePct is a percentage, so it is divided by 100 and clamped to the 0–1 range, e.g.
            // 37.5 gives 0.375. The player's own row uses a gold bar instead of red.
            GameBar((r.sharePct / 100).toFloat().coerceIn(0f, 1f),
                if (r.mine) Color(0xFFFFC040) else Color(0xFFE5303C), 6.dp)
        }
        Column(horizontalAlignment = Alignment.End) {
            // In clan mode the damage value is divided by 1000 and shown with two decimals after a
            // leading percent sign, e.g. 12345 gives "%12.35". Otherwise it goes through fmtN.
            Text(if (clanMode) "%" + "%.2f".format(r.damage / 1000.0) else fmtN(r.damage),
                color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text("%" + "%.1f".format(r.sharePct) + " • " + r.entries + " giriş", color = C.muted, fontSize = 10.sp)
        }
    }
}

/** Hasar sıralaması; oyuncu listede yoksa kendi satırını ("me") sonda gösterir. */
@Composable
fun DamageTable(rows: List<DamageRow>, me: DamageRow? = null, clanMode: Boolean = false) {
    // Returning here on an empty list means a supplied me row is not shown either.
    if (rows.isEmpty()) { ClanHint("Henüz kimse hasar vurmadı."); return }
    rows.forEach { DamageLine(it, clanMode) }
    // The separate me row is appended only when no listed row is flagged mine, so the player never
    // appears twice. A null me adds nothing.
    if (me != null && rows.none { it.mine }) {
        Text("⋯", color = C.muted, fontSize = 14.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        DamageLine(me, clanMode)
    }
}

/** Dövüşçü kartı: çerçeve + can çubuğu + (0 canda) ☠. */
@Composable
private fun RaidFighterCard(f: RaidFighter, hp: Int, modifier: Modifier = Modifier) {
    // This is integer percent with a guard for maxHp of 0. For example, hp 37 of 120 gives
    // 3700/120 = 30. Negative hp clamps to 0.
    val pct = if (f.maxHp > 0) (hp * 100 / f.maxHp).coerceIn(0, 100) else 0
    // At zero or below, the whole card is faded to 45% alpha and a skull is drawn over the avatar.
    val dead = hp <= 0
    Column(horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF2E2216))
            .border(1.dp, Color(0xFF5A4326), RoundedCornerShape(10.dp))
            .padding(4.dp)
            .alpha(if (dead) 0.45f else 1f)) {
        Box(contentAlignment = Alignment.Center) {
            Text(avatarOf(f.avatarId), fontSize = 26.sp)
            if (dead) Text("☠", color = C.danger, fontSize = 22.sp)
        }
        Text(f.name, color = C.text, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            softWrap = false, textAlign = TextAlign.Center)
        // Above 50% the bar is green, 21–50% is orange, and 20% or less is red.
        GameBar(pct / 100f,
            Color(when { pct > 50 -> 0xFF3DBE6A; pct > 20 -> 0xFFFF9A2A; else -> 0xFFE5303C }), 7.dp)
    }
}

/**
 * Boss savaşı popup'u: kareleri adım adım oynatır, sonda sonucu ve özeti gösterir.
 */
@Composable
fun BossRaidPopup(r: BossRaid, onClose: () -> Unit) {
    // total is the index of the last frame, and it is 0 for an empty or single-frame raid.
    val total = (r.frames.size - 1).coerceAtLeast(0)
    // Keying remember on r.id restarts playback from frame 0 when a different raid is shown.
    var step by remember(r.id) { mutableStateOf(0) }
    var playing by remember(r.id) { mutableStateOf(true) }
    // Because step is a key, every increment cancels and relaunches this effect, giving one 650 ms
    // tick per frame. Toggling playing also relaunches it, and it stops once paused or at total.
    LaunchedEffect(r.id, playing, step) {
        if (playing && step < total) { delay(650); step++ }
    }
    GamePopup("${r.bossName} • Sv ${r.bossLevel}", onClose) {
        // An empty frame list is checked before indexing, since frames[0] would throw.
        if (r.frames.isEmpty()) { ClanHint("Sonuç bulunamadı."); return@GamePopup }
        // The clamp keeps the index valid even if step was set past the last frame.
        val f = r.frames[step.coerceIn(0, total)]
        // Can yüzdesi, o anki bossHp değerinin ilk ve son kare arasındaki oranından türetilir.
        val first = r.frames.first().bossHp
        val last = r.frames.last().bossHp
        val doneFrac = ((first - f.bossHp).toDouble() / (first - last).coerceAtLeast(1)).coerceIn(0.0, 1.0)
        // Example: first 1000, last 600 and current 800 give doneFrac 200/400 = 0.5. With startPct
        // 80 and endPct 60, pct = 80 - 20*0.5 = 70.
        val pct = (r.startPct - (r.startPct - r.endPct) * doneFrac).coerceIn(0.0, 100.0)
        GameBar((pct / 100).toFloat(), Color(0xFFE5303C), 24.dp, "BOSS  %" + "%.1f".format(pct))
        Text("Tur ${f.round}", color = C.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // Fighter hp is matched by position in the frame's hp list, and a missing entry counts
            // as 0, so that card shows as dead.
            r.fighters.forEachIndexed { i, fi -> RaidFighterCard(fi, f.hp.getOrElse(i) { 0 }, Modifier.weight(1f)) }
            // Spacers pad the row to five equal slots so the cards keep the same width. With five
            // or more fighters, repeat runs zero times.
            repeat(5 - r.fighters.size) { Spacer(Modifier.weight(1f)) }
        }
        // A null frame text becomes a single space, so the row still renders.
        Text(f.text ?: " ", color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        // The summary appears once the last frame is reached, whether by playback or by skipping.
        if (step >= total) {
            // Defeat of the boss takes priority over everyone being dead, and any other outcome is
            // reported as time running out.
            val title = when { r.defeated -> "🏆 BOSS YIKILDI!"; r.allDead -> "Hepiniz düştünüz"; else -> "Süre doldu" }
            Text(title, color = if (r.defeated) C.ok else C.gold, fontSize = 20.sp,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Text(r.text, color = C.text, fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(), lineHeight = 18.sp)
            // Birden fazla dövüşçü varsa her birinin boss canındaki payını göster.
            if (r.fighters.size > 1) r.fighters.forEachIndexed { i, fi ->
                Text(fi.name + ": %" + "%.2f".format(r.fighterPct.getOrElse(i) { 0.0 }) + " boss canı",
                    color = C.muted, fontSize = 12.sp)
            }
            // Resetting both keys relaunches the effect, so playback starts over from frame 0.
            FancyButton("BAŞTAN OYNAT", modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 44.dp) {
                step = 0; playing = true
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                FancyButton(if (playing) "DURAKLAT" else "DEVAM",
                    modifier = Modifier.weight(1f), fontSize = 14, height = 44.dp) { playing = !playing }
                // Pausing as well as jumping prevents the effect from trying to advance past
                // total.
                FancyButton("SONUCA ATLA",
                    modifier = Modifier.weight(1f), fontSize = 14, height = 44.dp) { playing = false; step = total }
            }
        }
    }
}

/** Klan bossu sekmesi: durum, hasar sıralaması, son girişler ve kadro seçimi. */
@Composable
fun ClanBossTab(vm: GameVm, c: ClanDetail) {
    // Runs on first composition and again whenever the player's world id changes.
    LaunchedEffect(vm.me?.worldId) { vm.loadClanBossQuiet() }
    var pick by remember { mutableStateOf(false) }
    val b = vm.clanBoss
    // While the boss is null, nothing below renders, including the roster and raid popups.
    if (b == null) { ClanHint("Yükleniyor…"); return }
    Section("🐉 " + b.name + " • Sv " + b.level) {
        GameBar((b.hpPct / 100).toFloat().coerceIn(0f, 1f), Color(0xFFE5303C), 24.dp, "%" + "%.1f".format(b.hpPct))
        ClanHint("Klanın ortak bossu: canı günler boyunca kalıcıdır, her giriş can düşürür. Günde 1 giriş, en çok " +
            b.maxFighters +
            " kişi AYNI ANDA dövüşür; boss klanın en güçlü 5 üyesine göre güçlenir. Yıkılınca bir üst seviye boss gelir.")
        Line("Bugün",
            if (b.raidedToday) "Girildi (yeni giriş " + fmtDur(b.resetsInSeconds) + " sonra)" else "Girilebilir")
        Line("Yıkılan boss", b.defeated.toString())
        ClanHint("Ödül: " + b.reward)
        // The button is enabled only with raid permission, no raid today and the view model idle.
        // It opens the roster picker rather than attacking directly.
        FancyButton("SALDIR (1-" + b.maxFighters + " kişi)", b.canRaid && !b.raidedToday && !vm.busy,
            modifier = Modifier.fillMaxWidth(), fontSize = 16) { pick = true }
        if (!b.canRaid) ClanHint("Bosa kadro seçmek için 'Savaş yönetimi' yetkisi gerekir.")
    }
    Section("Hasar sıralaması (bu boss)") {
        // Uses clan formatting and passes no me row.
        DamageTable(b.table, null, true)
    }
    Section("Son girişler") {
        if (b.recent.isEmpty()) ClanHint("Henüz giriş yok.")
        b.recent.forEach { brief ->
            ClanRow(onClick = { vm.clanBossReplay(brief.id) }) {
                Text("⚔", fontSize = 20.sp)
                Text("Tekrarı izle", color = C.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
                Text("▶", color = C.gold, fontSize = 14.sp)
            }
        }
    }
    if (pick) {
        // The roster gets member copies made with copy(), not the ClanDetail list itself.
        RosterPopup("Boss kadrosu (1-5 kişi)", c.members.map { it.copy() }, "SALDIR",
            hint = "1 ile 5 kişi seç; hepsi aynı anda dövüşür. Savaş gerçek canını ve potlarını etkilemez. Günde 1 giriş hakkı vardır.",
            onClose = { pick = false }) { ids ->
            pick = false
            vm.clanBossAttack(ids)
        }
    }
    // The raid result or replay popup is drawn last, so it sits above the tab content.
    vm.bossRaid?.let { BossRaidPopup(it) { vm.bossRaidClose() } }
}

/** Dünya bossu kartı: açılır/kapanır özet, saldırı ve sıralama. */
@Composable
fun WorldBossCard(vm: GameVm) {
    // Passes the world id and a 30000 ms interval to PollWhileVisible, with the quiet world boss
    // load as the action.
    PollWhileVisible(vm.me?.worldId, 30000L) { vm.loadWorldBossQuiet() }
    var open by remember { mutableStateOf(false) }
    // The whole card is omitted until world boss data exists.
    val w = vm.worldBoss ?: return
    // Status is compared as exact strings, and anything other than "Active" is treated as
    // finished.
    val active = w.status == "Active"
    // The expanded flag lives in the view model, and the header click saves its toggled value.
    val expanded = vm.worldBossExpanded
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF2A1A18))
            .border(2.dp, Color(0xFFE5303C), RoundedCornerShape(12.dp)),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { vm.saveWorldBossExpanded(!expanded) }
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("🌍", fontSize = if (expanded) 28.sp else 22.sp)
            Column(Modifier.weight(1f)) {
                Text("DÜNYA BOSSU • " + w.name + " Sv " + w.level, color = C.gold, fontSize = 14.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                // An inactive boss shows its end state first. Otherwise the expanded view shows
                // time left and participants, and the collapsed view shows HP and entry status.
                val status = when {
                    !active -> if (w.status == "Defeated") "Yıkıldı! Gelecek hafta yenisi gelir." else "Süre doldu."
                    expanded -> "Hafta bitimine " + fmtDur(w.endsInSeconds) + " • " + w.participants + " savaşçı"
                    else -> "%" + "%.1f".format(w.hpPct) + " can • " +
                        (if (w.canEnter) "saldırabilirsin" else "sonraki giriş " + fmtDur(w.nextEntryInSeconds))
                }
                // The status text is green only in the collapsed, active, can-enter case.
                Text(status, color = if (!expanded && active && w.canEnter) C.ok else C.muted,
                    fontSize = 12.sp, maxLines = 1)
            }
            Text(if (expanded) "▲" else "▼", color = C.gold, fontSize = 16.sp)
        }
        if (expanded) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp, bottom = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                GameBar((w.hpPct / 100).toFloat().coerceIn(0f, 1f), Color(0xFFE5303C), 22.dp,
                    "%" + "%.1f".format(w.hpPct) + "  (" + fmtN(w.hp) + ")")
                // The next-entry suffix is added only while the boss is active, entry is blocked
                // and a positive wait remains.
                Text("Senin hasarın: " + fmtN(w.myDamage) + " • " + w.myEntries + " giriş" +
                    (if (active && !w.canEnter && w.nextEntryInSeconds > 0)
                        " • sonraki giriş " + fmtDur(w.nextEntryInSeconds) + " sonra" else ""),
                    color = C.text, fontSize = 12.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FancyButton("SALDIR", active && w.canEnter && !vm.busy,
                        modifier = Modifier.weight(1f), fontSize = 14, height = 44.dp) { vm.worldBossAttack() }
                    FancyButton("SIRALAMA",
                        modifier = Modifier.weight(1f), fontSize = 14, height = 44.dp) { open = true }
                    // Ekstra giriş yalnızca bu hafta reklam hakkı kullanılmadıysa gösterilir.
                    if (active && !w.canEnter && vm.ads?.bossExtraUsed != true) {
                        // Because of the `!= true` check, a null ads object also lets this button
                        // show.
                        RewardButton(vm, "boss", "EKSTRA GİRİŞ (haftada 2)", modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
    // The ranking popup is driven by local state, so it closes on recomposition only through its
    // own close callback.
    if (open) {
        GamePopup("Dünya bossu • hasar sıralaması", { open = false }) {
            ClanHint("Tüm dünya (sunucu) tek can havuzunu paylaşır; her oyuncu tek başına, 2 günde 1 girer (haftada en çok 4 giriş). Boss hafta bitmeden yıkılırsa hasar verenler ödül alır.")
            Line("Kalan can", "%" + "%.1f".format(w.hpPct))
            // Passing w.me appends the player's row when they fall outside the listed ranks.
            DamageTable(w.table, w.me)
            ClanHint("Ödül: " + w.reward)
        }
    }
    // The same shared raid popup as the clan tab, shown whenever vm.bossRaid is set.
    vm.bossRaid?.let { BossRaidPopup(it) { vm.bossRaidClose() } }
}

/*
 * Shows a clan's war screen, lets authorised members challenge or accept, and replays finished
 * wars. WarTab reloads war data quietly while it is visible and reads everything from
 * `vm.clanWars`. Local flags open ChallengePopup or a RosterPopup for accepting, and a non-null
 * `vm.warDetail` opens WarReplayPopup. Both flows pick fighters through RosterPopup, which returns
 * member ids in the order they were picked. The replay advances a step counter on a timer and
 * rebuilds every fighter's health from the first `step` duels on each recomposition.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import com.alvotia.app.data.ClanBrief
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.ClanMemberRow
import com.alvotia.app.data.ClanWarDetail
import com.alvotia.app.data.ClanWarRow
import com.alvotia.app.data.ClanWarsData
import com.alvotia.app.data.WarDuelRow
import com.alvotia.app.data.WarFighterRow

import kotlinx.coroutines.delay

@Composable
fun WarTab(vm: GameVm, c: ClanDetail) {
    val meId = vm.me?.worldId
    // `meId` can be null when `vm.me` is null; it goes to PollWhileVisible together with a 20,000
    // interval and `loadWarsQuiet` as the action.
    PollWhileVisible(meId, 20_000) { vm.loadWarsQuiet() }
    // açık popup durumları
    var challenge by remember { mutableStateOf(false) }
    // Holds the incoming challenge being accepted; while it is non-null, a RosterPopup requiring
    // exactly `row.size` fighters is shown, and closing or confirming clears it.
    var acceptFor by remember { mutableStateOf<ClanWarRow?>(null) }
    // Until war data exists, only a loading hint is drawn and the function returns, so no section
    // or popup below is shown, including an open replay.
    val w = vm.clanWars ?: run { ClanHint("Yükleniyor…"); return }
    // 32: savaş yönetimi yetkisi
    val canWar = c.can(Perm.WAR)

    Section("Klan savaşı") {
        ClanHint("1'e 1'den 5'e 5'e kadar savaş. Meydan okuyan yetkili kadrosunu (1-5 kişi) seçer, rakip yetkili kabul ederken tam o kadar kişi seçer. Günde 1 savaş; savaşan kişiler ertesi gün dinlenir. Bahis serbest (0 = sadece puan).")
        Line("Bugün", if (w.clanWarredToday) "Savaşıldı" else "Savaşabilirsiniz")
        Line("Kasa", "${fmtN(w.clanGold)} altın")
        // Enabled only with war permission, no war today, no pending outgoing challenge and the
        // view model not busy; the hints below explain two of these blocked cases.
        FancyButton("MEYDAN OKU",
            enabled = canWar && !w.clanWarredToday && w.outgoing.isEmpty() && !vm.busy,
            modifier = Modifier.fillMaxWidth(), fontSize = 16) { challenge = true }
        if (!canWar) ClanHint("Meydan okumak ve kabul etmek için 'Savaş yönetimi' yetkisi gerekir.")
        else if (w.outgoing.isNotEmpty()) ClanHint("Bekleyen bir meydan okuman var.")
    }

    if (w.incoming.isNotEmpty()) {
        Section("Gelen meydan okumalar (${w.incoming.size})") {
            w.incoming.forEach { row ->
                ClanRow {
                    Text("${row.challengerName} • ${row.size} kişi", color = C.text, fontSize = 14.sp)
                    if (canWar) {
                        // Accepting does not call the view model directly; it stores the row so
                        // the exact-size roster has to be chosen first.
                        FancyButton("KABUL ET", enabled = !w.clanWarredToday && !vm.busy, fontSize = 14) { acceptFor = row }
                    }
                }
            }
        }
    }
    if (w.outgoing.isNotEmpty()) {
        Section("Gönderdiğin meydan okuma") {
            w.outgoing.forEach { row ->
                ClanRow {
                    Text("${row.targetName} • ${row.size} kişi", color = C.text, fontSize = 14.sp)
                    Text("Yanıt bekleniyor", color = C.muted, fontSize = 12.sp)
                }
            }
        }
    }
    Section("Son savaşlar") {
        if (w.recent.isEmpty()) ClanHint("Henüz savaş yok.")
        w.recent.forEach { row ->
            val resolved = row.status == "Resolved"
            val mine = row.mine
            // A row marked `mine` means our clan is the challenger, otherwise the target; for
            // example, mine=true, challengerId=7, winnerClanId=7 gives "ZAFER".
            val myClanId = if (mine) row.challengerId else row.targetId
            // Unresolved statuses other than "Declined" and "Cancelled", including unknown
            // strings, are shown as expired.
            val res = if (!resolved) when (row.status) {
                "Declined" -> "Reddedildi"; "Cancelled" -> "Geri alındı"; else -> "Süresi doldu" }
            else if (row.winnerClanId == null) "Berabere"
            else if (row.winnerClanId == myClanId) "ZAFER" else "Yenilgi"
            // Only resolved wars are clickable; the replay below appears whenever `vm.warDetail`
            // is non-null.
            ClanRow(onClick = if (resolved) { { vm.warOpen(row.id) } } else null) {
                // Shows the opposing clan: the target when we challenged, the challenger
                // otherwise.
                Text(if (row.mine) row.targetName else row.challengerName, color = C.text, fontSize = 14.sp)
                Text(res, color = if (resolved) C.gold else C.muted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

    // The popup gets this composition's war data, and its onClose only clears the flag.
    if (challenge) ChallengePopup(vm, c, w) { challenge = false }
    acceptFor?.let { row ->
        RosterPopup("Kadronu seç (${row.size} kişi)", c.members, "KABUL ET",
            preselected = emptyList(), exact = row.size,
            onClose = { acceptFor = null },
            onConfirm = { ids -> acceptFor = null; vm.warAccept(row.id, ids) })
    }
    // seçilen savaşın tekrar oynatma popup'u
    vm.warDetail?.let { WarReplayPopup(it) { vm.warClose() } }
}

/** Savaş modu etiketi (tekrar oynatma başlığında). */
private fun modeTr(m: Int) = if (m == 1) "Sıralı (1'e 1)" else "Hayatta kalan"

/** 5'e kadar seçim popup'ı. exact null ise 1-5 arası serbest. */
@Composable
fun RosterPopup(title: String, members: List<ClanMemberRow>, confirmLabel: String,
    preselected: List<String> = emptyList(), exact: Int? = null, hint: String? = null,
    onClose: () -> Unit, onConfirm: (List<String>) -> Unit) {
    // Caps how many members can be checked: exactly `exact` when it is given, otherwise 5.
    val max = exact ?: 5
    // Kotlin's `toSet()` and `Set + element` keep insertion order, so `sel` records the pick
    // order, which the hint calls the fight order. `preselected` is read only when the popup
    // enters composition.
    var sel by remember { mutableStateOf(preselected.toSet()) }
    GamePopup(title, onClose) {
        ClanHint(hint ?:
            if (exact != null) "Rakip $exact kişi seçti; sen de tam $exact kişi seç. Dün ya da bugün savaşan kişiler dinleniyor, seçilemez. Sıra, savaş sırasıdır (seçtiğin sırayla)."
            else "1 ile 5 kişi seç; rakip aynı sayıda seçer. Dün ya da bugün savaşan kişiler dinleniyor, seçilemez. Sıra, savaş sırasıdır (seçtiğin sırayla).")
        // Turns the ok colour when the count is valid: `exact` matched, or 1–5 when free.
        Text("Seçilen: ${sel.size}" + if (exact != null) " / $exact" else " (1-5)",
            color = if ((exact == null && sel.size in 1..5) || sel.size == exact) C.ok else C.gold,
            fontSize = 15.sp, fontWeight = FontWeight.Bold)
        members.forEach { m ->
            if (m.resting) {
                Text("😴 ${m.name} (Sv ${m.level}) dinleniyor",
                    color = C.muted, fontSize = 14.sp, modifier = Modifier.alpha(0.6f).padding(vertical = 4.dp))
            } else {
                // Checked members show their 1-based pick position; with A, B, C picked, C shows
                // "#3", and unchecking A shifts B and C to #1 and #2.
                GameCheck("${avatarOf(m.avatarId)} ${m.name} (Sv ${m.level})" +
                    if (m.id in sel) "  #${sel.toList().indexOf(m.id) + 1}" else "",
                    checked = m.id in sel) { on ->
                    sel = if (on) { if (sel.size < max) sel + m.id else sel } else sel - m.id
                }
            }
        }
        // Uses the same validity rule as the counter colour above.
        val ok = if (exact != null) sel.size == exact else sel.size in 1..5
        // The ids are passed in pick order.
        FancyButton(confirmLabel, enabled = ok, modifier = Modifier.fillMaxWidth(), fontSize = 16) { onConfirm(sel.toList()) }
    }
}

@Composable
fun ChallengePopup(vm: GameVm, c: ClanDetail, w: ClanWarsData, preset: ClanBrief? = null, onClose: () -> Unit) {
    var query by remember { mutableStateOf("") }
    // Starts at `preset` when one is given; the search UI below is shown only while no target is
    // set.
    var target by remember { mutableStateOf(preset) }
    var mode by remember { mutableStateOf(1) }
    var stakeText by remember { mutableStateOf("0") }
    var roster by remember { mutableStateOf<List<String>>(emptyList()) }
    var pick by remember { mutableStateOf(false) }
    // İlk açılışta (arama boşken) puanı yakın klanları göster — rakip olabilirler.
    LaunchedEffect(Unit) { vm.clanFind("") }
    // Digits only and at most 9 characters, so the value fits in a Long; empty text counts as 0.
    val stake = stakeText.toLongOrNull() ?: 0L
    GamePopup("Meydan oku", onClose) {
        Text("Rakip klan", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        val tgt = target
        if (tgt != null) {
            // Tapping the chosen clan clears it and brings back the search field and results.
            ClanRow(onClick = { target = null }) {
                Text(tgt.name, color = C.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) {
                    // The query is capped at 20 characters, and the keyboard's done action runs
                    // the same search as the button.
                    GameField(query, { query = it.take(20) }, "Klan adı", onDone = { vm.clanFind(query) })
                }
                FancyButton("ARA", enabled = !vm.busy, modifier = Modifier.width(86.dp), fontSize = 15) { vm.clanFind(query) }
            }
            val res = vm.clanSearch
            if (res != null) {
                // kendi klanın listelenmez
                res.filter { it.id != c.info.id }.forEach { b ->
                    ClanRow(onClick = { target = b }) {
                        Text(b.name, color = C.text, fontSize = 14.sp)
                    }
                }
            }
            ClanHint("Puanı senin klanına en yakın olanlar önce listelenir; ad yazarak da arayabilirsin.")
        }
        Text("Savaş modu", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Tab keys "1" and "2" map to the integer mode sent with the challenge.
        GameTabs(listOf("1" to "Sıralı", "2" to "Hayatta kalan"), mode.toString(), { mode = it.toInt() })
        ClanHint(
            if (mode == 1) "1. kişi rakibin 1. kişisiyle, 2. kişi 2. ile … tam canla dövüşür; en çok galibiyet kazanan klan kazanır."
            else "Kaybeden elenir, kazanan kalan canıyla sıradaki rakibe geçer; bir klanın kimsesi kalmayana kadar sürer.")
        Text("Bahis (altın)", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Strips non-digits and keeps 9 characters, so the largest stake is 999,999,999.
        GameField(stakeText, { stakeText = it.filter(Char::isDigit).take(9) }, "0 = bahissiz, yalnız puan", numeric = true)
        ClanHint("Klan kasasından emanete alınır; rakip aynı tutarı yatırırsa kazanan 2 katını alır. Kasa: ${fmtN(w.clanGold)}")
        FancyButton("KADROYU SEÇ (${roster.size} kişi)", primary = false, modifier = Modifier.fillMaxWidth(),
            fontSize = 15, height = 46.dp) { pick = true }
        // Needs a target, a roster of 1–5, a stake no larger than the clan's gold and an idle view
        // model; `target!!` below relies on this check.
        FancyButton("MEYDAN OKU",
            enabled = target != null && roster.size in 1..5 && stake <= w.clanGold && !vm.busy,
            modifier = Modifier.fillMaxWidth(), fontSize = 16) {
            vm.warChallenge(target!!.id, mode, stake, roster)
            // The popup closes right after the request is sent and does not wait for its result.
            onClose()
        }
    }
    if (pick) {
        // Passing the current roster as `preselected` restores earlier picks, because the roster
        // popup leaves composition when `pick` is false and starts fresh each time it opens.
        RosterPopup("Kadronu seç (1-5 kişi)", c.members, "KADROYU ONAYLA",
            preselected = roster, exact = null,
            onClose = { pick = false }, onConfirm = { ids -> roster = ids; pick = false })
    }
}

/** Dövüşteki bir savaşçı: avatar + ad + seviye + can çubuğu. */
@Composable
private fun FighterCard(f: WarFighterRow, hp: Int, dead: Boolean, active: Boolean, modifier: Modifier = Modifier) {
    // The active fighter gets a 3 dp gold border and others 1 dp; defeated fighters are drawn at
    // 0.45 alpha.
    Column(
        modifier.clip(RoundedCornerShape(10.dp)).background(Color(0xFF2E2216))
            .border(if (active) 3.dp else 1.dp, if (active) C.gold else Color(0xFF5A4326), RoundedCornerShape(10.dp))
            .padding(4.dp).alpha(if (dead) 0.45f else 1f),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(avatarOf(f.avatarId), fontSize = 26.sp)
            if (dead) Text("☠", fontSize = 22.sp, color = C.danger)
        }
        Text(f.name, color = C.text, fontSize = 10.sp, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("Sv ${f.level}", color = C.muted, fontSize = 9.sp)
        // Above 50 is green, 21–50 orange and 20 or less red; for example, hp 35 is orange.
        val hpColor = if (hp > 50) Color(0xFF3DBE6A) else if (hp > 20) Color(0xFFFF9A2A) else Color(0xFFE5303C)
        // Health is a percentage, so 100 becomes a full bar of 1.0.
        GameBar((hp / 100f), hpColor, height = 7.dp)
    }
}

/* Savaş sonucunu düello düello yeniden oynatır: aktif savaşçılar vurgulu,
   yenilen elenir; sonunda maç özeti. Duraklat/devam/sonuca atla kontrolü var. */
@Composable
fun WarReplayPopup(d: ClanWarDetail, onClose: () -> Unit) {
    val r = d.result
    GamePopup("Klan savaşı", onClose) {
        // Returns only from the popup content, leaving an empty result popup that can still be
        // closed.
        if (r == null) { ClanHint("Sonuç bulunamadı."); return@GamePopup }
        val total = r.duels.size
        val id = d.war.id
        // Keyed by war id, so opening a different war restarts from step 0 and playing.
        var step by remember(id) { mutableStateOf(0) }       // kaç düello oynandı
        var playing by remember(id) { mutableStateOf(true) }
        // The effect restarts whenever `playing` or `step` changes: each run waits 2.5 s, then
        // increments step, which schedules the next run until step reaches total. Pausing cancels
        // the pending wait, so five duels take 12.5 s.
        LaunchedEffect(id, playing, step) {
            if (playing && step < total) {
                delay(2500)
                step += 1
            }
        }
        // Can durumu, türetilmiş: ilk `step` düellonun etkisi uygulanmış hal.
        val aHp = IntArray(r.a.size) { 100 }; val bHp = IntArray(r.b.size) { 100 }
        val aDead = BooleanArray(r.a.size); val bDead = BooleanArray(r.b.size)
        // Applies the first `step` duels in order. The loser drops to 0 and is marked dead; the
        // winner keeps its after-duel percentage, raised to at least 1 so a survivor never shows
        // empty. Any winner other than "A" counts as B. Example: duel a=0, b=0, winner "A",
        // aHpAfterPct=0 gives aHp[0]=1 and bHp[0]=0.
        for (i in 0 until step.coerceAtMost(total)) {
            val dl = r.duels[i]
            if (dl.winner == "A") {
                aHp[dl.a] = dl.aHpAfterPct.coerceAtLeast(1); bHp[dl.b] = 0; bDead[dl.b] = true
            } else {
                bHp[dl.b] = dl.bHpAfterPct.coerceAtLeast(1); aHp[dl.a] = 0; aDead[dl.a] = true
            }
        }
        // The most recently played duel, or null before the first one.
        val cur: WarDuelRow? = if (step in 1..total) r.duels[step - 1] else null
        // başlık
        Text("${d.war.challengerName}  ⚔  ${d.war.targetName}", color = C.gold, fontSize = 15.sp,
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        Text("${modeTr(r.mode)} • ${if (d.war.stake > 0) "bahis ${fmtN(d.war.stake)} altın" else "bahissiz"}",
            color = C.muted, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        // canlı tablo: üst satır = challenger, alt satır = target (yüzdelik canlar)
        Text(d.war.challengerName, color = C.text, fontSize = 12.sp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // The card whose index matches the current duel's A side is highlighted.
            r.a.forEachIndexed { i, fi -> FighterCard(fi, aHp[i], aDead[i], cur != null && cur.a == i, Modifier.weight(1f)) }
        }
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
            if (cur != null) {
                val a = r.a[cur.a]; val b = r.b[cur.b]
                val won = if (cur.winner == "A") a.name else b.name
                Text("Düello $step/$total: ${a.name} ⚔ ${b.name} → $won kazandı (${cur.rounds} tur)",
                    color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
            } else Text("Savaş başlıyor…", color = C.muted, fontSize = 13.sp)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            r.b.forEachIndexed { i, fi -> FighterCard(fi, bHp[i], bDead[i], cur != null && cur.b == i, Modifier.weight(1f)) }
        }
        Text(d.war.targetName, color = C.text, fontSize = 12.sp)
        // Also true when there are no duels, so the summary appears at once.
        if (step >= total) {
            // maç sonu özeti
            val myWin = when (r.winner) { "A" -> d.war.mine; "B" -> !d.war.mine; else -> null }
            val res = when (myWin) { true -> "🏆 ZAFER!"; false -> "Yenilgi"; null -> "Berabere" }
            Text("$res  (${r.aWins} - ${r.bWins})", color = when (myWin) { true -> C.ok; false -> C.danger; null -> C.gold },
                fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            // Resetting both values restarts the timer effect from the first duel.
            FancyButton("BAŞTAN OYNAT", primary = false, modifier = Modifier.fillMaxWidth(), fontSize = 14,
                height = 44.dp) { step = 0; playing = true }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                FancyButton(if (playing) "DURAKLAT" else "DEVAM", primary = false, modifier = Modifier.weight(1f),
                    fontSize = 14, height = 44.dp) { playing = !playing }
                // Pauses and jumps to the end; the health loop then applies every duel at once.
                FancyButton("SONUCA ATLA", modifier = Modifier.weight(1f), fontSize = 14,
                    height = 44.dp) { playing = false; step = total }
            }
        }
    }
}

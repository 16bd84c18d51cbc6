package com.alvotia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.fetchMe
import com.alvotia.app.data.ArenaOpponent
import com.alvotia.app.data.BossFight
import com.alvotia.app.data.DuelRow
import com.alvotia.app.data.DuelSubmitBody
import com.alvotia.app.data.DuelTapRoundBody
import com.alvotia.app.data.LeagueJoinBody
import com.alvotia.app.data.Net
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// ===== Arena, düello ve lig: sunucu eylemleri =====
/** Savaş sonucu bossFight'a yazılır; kapatınca (closeBossFight) karakter, çanta ve arena yenilenir. */
fun GameVm.arenaFight(id: String, revenge: Boolean = false) = run(true) {
    bossFight = Net.post("/api/arena/fight", buildJsonObject { put("opponentId", id); put("revenge", revenge) }.toString())
}
fun GameVm.duelOpen(id: String) = run(false) { duelDetail = Net.get("/api/duel/$id") }
fun GameVm.duelTurnStart(id: String) = run(true) { duelGame = Net.post("/api/duel/$id/turn") }
/** Oyun penceresi gönderimden önce kapanır; sonuç duelTurn'de gösterilir. */
fun GameVm.duelSubmit(id: String, rounds: List<DuelTapRoundBody>) = run(true) {
    duelGame = null
    duelTurn = Net.post("/api/duel/$id/submit", Net.json.encodeToString(DuelSubmitBody.serializer(), DuelSubmitBody(rounds)))
    duelRefresh()
}
fun GameVm.leagueJoin(size: Int, tier: Int) = run(true) {
    league = Net.post("/api/league/join", Net.json.encodeToString(LeagueJoinBody.serializer(), LeagueJoinBody(size, tier)))
    fetchMe(); message = "Lige girdin"
}
fun GameVm.leagueLeave() = run(true) { league = Net.post("/api/league/leave"); fetchMe(); message = "Turnuvadan çıktın, bedel iade edildi" }

/** Arena: günlük enerjiyle rakiplere saldır; düello ve bahisli lig alt sekmelerde. */
@Composable
fun ArenaScreen(vm: GameVm) {
    var tab by remember { mutableStateOf("arena") }
    Column(Modifier.fillMaxWidth().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        GameTabs(listOf("arena" to "Arena", "duel" to "Düello", "league" to "Lig"), tab, { tab = it },
            dots = if ((vm.me?.duelAlerts ?: 0) > 0) setOf("duel") else emptySet())
        when (tab) {
            "duel" -> DuelTab(vm)
            "league" -> LeaguePanel(vm)
            else -> ArenaTab(vm)
        }
    }
    vm.bossFight?.let { ArenaFightPopup(it) { vm.closeBossFight(wasArena = true) } }
}

@Composable
private fun ArenaTab(vm: GameVm) {
    val a = vm.arena ?: run { ClanHint("Yükleniyor…"); return }
    val gold = vm.me?.gold ?: 0L
    Section("Arena • ${a.rating} puan (#${a.rank})") {
        Line("Günlük hak", "${a.energy}/${a.maxEnergy} • yenilenme ${fmtTime(a.resetsInSeconds)}")
        Line("Zafer / Yenilgi", "${a.wins} / ${a.losses}")
        if (a.fee > 0) Line("Savaş ücreti", "${fmtN(a.fee)} altın")
        ClanHint("Rakibe saldır: kazanırsan puan ve altın alırsın. Yenildiğin savaşlar için 7 gün içinde rövanş alabilirsin.")
    }
    Section("Rakipler") {
        if (a.opponents.isEmpty()) ClanHint("Şu an rakip yok.")
        a.opponents.forEach { o -> OpponentRow(o, !vm.busy && a.energy > 0 && gold >= a.fee) { vm.arenaFight(o.id) } }
    }
    if (a.recent.isNotEmpty()) Section("Son savaşlar") {
        a.recent.forEach { r ->
            ClanRow {
                Column(Modifier.weight(1f)) {
                    Text((if (r.incoming) "⚔ ${r.name} saldırdı" else "⚔ ${r.name}") + if (r.won) " • kazandın" else " • kaybettin",
                        color = if (r.won) C.ok else C.danger, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("${if (r.ratingDelta >= 0) "+" else ""}${r.ratingDelta} puan • ${ago(r.at)}", color = C.muted, fontSize = 12.sp)
                }
                // Rövanş: gelen saldırıda yenildiysen ve süresi dolmadıysa.
                if (r.incoming && !r.won && r.opponentId != null && r.rematchSecondsLeft > 0)
                    FancyButton("RÖVANŞ", !vm.busy && gold >= a.fee, modifier = Modifier.width(96.dp), fontSize = 12, height = 38.dp) {
                        vm.arenaFight(r.opponentId, revenge = true)
                    }
            }
        }
    }
}

@Composable
private fun OpponentRow(o: ArenaOpponent, canFight: Boolean, onFight: () -> Unit) {
    ClanRow {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(o.name + (o.title?.let { " • $it" } ?: "") + if (o.npc) " (NPC)" else "",
                color = C.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text("Sv ${o.level} • güç ${o.power} • ${o.rating} puan", color = C.text, fontSize = 12.sp)
            Text("Kazanma şansı %${(o.winChance * 100).toInt()} • +${o.pointsIfWin} puan, +${fmtN(o.goldIfWin)} altın",
                color = when (o.danger) { "safe" -> C.ok; "even" -> C.gold; else -> C.danger }, fontSize = 12.sp)
        }
        FancyButton("SAVAŞ", canFight, primary = true, modifier = Modifier.width(90.dp), fontSize = 13, height = 42.dp) { onFight() }
    }
}

@Composable
private fun ArenaFightPopup(f: BossFight, onClose: () -> Unit) {
    GamePopup(if (f.won) "ZAFER!" else "YENİLGİ", onClose) {
        Text("${f.playerName} ⚔ ${f.bossName} (Sv ${f.bossLevel})", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Line("Tur", "${f.rounds}")
        Line("Verilen hasar", "${f.damageDealt}")
        Line("Alınan hasar", "${f.damageTaken}")
        Line("Kalan can", "${f.playerEndHp}/${f.playerMaxHp}")
        if (f.rewards.text.isNotBlank()) Text(f.rewards.text, color = C.text, fontSize = 14.sp)
        Line("Kalan hak", "${f.energyLeft}/${f.maxEnergy}")
        FancyButton("TAMAM", modifier = Modifier.fillMaxWidth(), fontSize = 15) { onClose() }
    }
}

@Composable
private fun DuelTab(vm: GameVm) {
    LaunchedEffect(Unit) { runCatching { vm.duelRefresh() } }
    val dl = vm.duels ?: run { ClanHint("Yükleniyor…"); return }
    var nick by remember { mutableStateOf("") }
    var stake by remember { mutableStateOf("") }
    val st = stake.toLongOrNull() ?: 0L
    Section("Düello • ${dl.wins} zafer / ${dl.losses} yenilgi") {
        ClanHint("Rakibini davet et (6 saat geçerli). Kabul edince sırayla hafıza mini oyunu oynarsınız; isabetin kadar vurursun, canı biten kaybeder. Kazanan bahsi alır.")
        GameField(nick, { nick = it.take(24) }, "Rakibin nicki")
        GameField(stake, { stake = it.filter { c -> c.isDigit() }.take(10) }, "Bahis (en çok ${fmtN(dl.maxStake)} altın)", numeric = true)
        FancyButton("DAVET ET", !vm.busy && nick.isNotBlank() && st <= dl.maxStake && st <= (vm.me?.gold ?: 0L),
            modifier = Modifier.fillMaxWidth(), fontSize = 15) { vm.duelInvite("", nick.trim(), st); nick = "" }
    }
    if (dl.incoming.isNotEmpty()) Section("Gelen davetler") {
        dl.incoming.forEach { d ->
            DuelCard(vm, d) {
                FancyButton("KABUL", !vm.busy, primary = true, modifier = Modifier.width(84.dp), fontSize = 12, height = 38.dp) {
                    vm.duelAction(d.id, "accept", "Düello başladı")
                }
                FancyButton("RED", !vm.busy, modifier = Modifier.width(64.dp), fontSize = 12, height = 38.dp) {
                    vm.duelAction(d.id, "decline", "Davet reddedildi")
                }
            }
        }
    }
    if (dl.outgoing.isNotEmpty()) Section("Gönderdiğin davetler") {
        dl.outgoing.forEach { d ->
            DuelCard(vm, d) {
                FancyButton("İPTAL", !vm.busy, modifier = Modifier.width(72.dp), fontSize = 12, height = 38.dp) {
                    vm.duelAction(d.id, "cancel", "Davet iptal edildi")
                }
            }
        }
    }
    if (dl.active.isNotEmpty()) Section("Süren düellolar") {
        dl.active.forEach { d ->
            DuelCard(vm, d) {
                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (d.myTurn) FancyButton(if (d.turnStarted) "OYUNA DÖN" else "VUR!", !vm.busy, primary = true,
                        modifier = Modifier.width(96.dp), fontSize = 12, height = 38.dp) { vm.duelTurnStart(d.id) }
                    else Text("Sıra rakipte", color = C.muted, fontSize = 12.sp)
                    FancyButton("TESLİM OL", !vm.busy, primary = false, modifier = Modifier.width(96.dp), fontSize = 11, height = 34.dp) {
                        vm.duelAction(d.id, "forfeit", "Teslim oldun")
                    }
                }
            }
        }
    }
    if (dl.recent.isNotEmpty()) Section("Biten düellolar") { dl.recent.forEach { d -> DuelCard(vm, d, closed = true) {} } }
    DuelOverlays(vm)
}

@Composable
private fun DuelCard(vm: GameVm, d: DuelRow, closed: Boolean = false, actions: @Composable () -> Unit) {
    val me = if (d.iAmChallenger) d.challengerName else d.opponentName
    val en = if (d.iAmChallenger) d.opponentName else d.challengerName
    ClanRow(onClick = { vm.duelOpen(d.id) }) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("$me ⚔ $en", color = C.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            val line = when {
                d.winnerId != null -> if ((d.winnerId == d.challengerId) == d.iAmChallenger) "Kazandın! +${fmtN(d.winnerGets)} altın" else "Kaybettin"
                d.acceptedAt != null -> "Tur ${d.turnNo} • can ${if (d.iAmChallenger) d.challengerHp else d.opponentHp} / ${if (d.iAmChallenger) d.opponentHp else d.challengerHp}"
                else -> if (closed) "Davet kapandı" else "Davet bekliyor"
            }
            Text(line + " • bahis ${fmtN(d.stake)}" + if (d.equalized) " • eşit" else "", color = C.text, fontSize = 12.sp)
        }
        actions()
    }
}

/** Düellonun tam ekran mini oyunu, tur sonucu ve ayrıntısı (Düello sekmesi ve Lig). */
@Composable
fun DuelOverlays(vm: GameVm) {
    vm.duelGame?.let { g -> DuelMemoryGame(g, onExit = { vm.duelGame = null }, onSubmit = { vm.duelSubmit(g.duel.id, it) }) }
    vm.duelTurn?.let { r ->
        GamePopup(if (r.finished) "Düello bitti" else "Tur bitti", { vm.duelTurn = null }) {
            if (r.cheat) Text("Geçersiz tur: hasar sayılmadı.", color = C.danger, fontSize = 14.sp)
            Line("İsabet", "%${(r.accuracy * 100).toInt()}")
            Line("Verdiğin hasar", "${r.damage}")
            if (r.finished) Text(if ((r.duel.winnerId == r.duel.challengerId) == r.duel.iAmChallenger) "Kazandın! +${fmtN(r.duel.winnerGets)} altın" else "Kaybettin.",
                color = C.gold, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            FancyButton("TAMAM", modifier = Modifier.fillMaxWidth(), fontSize = 15) { vm.duelTurn = null }
        }
    }
    vm.duelDetail?.let { d ->
        GamePopup("${d.duel.challengerName} ⚔ ${d.duel.opponentName}", { vm.duelDetail = null }) {
            Line("Can", "${d.duel.challengerHp}/${d.duel.challengerMaxHp} • ${d.duel.opponentHp}/${d.duel.opponentMaxHp}")
            if (d.turns.isEmpty()) ClanHint("Henüz tur oynanmadı.")
            d.turns.forEach { t ->
                Text("Tur ${t.turnNo}: ${t.name} • isabet %${(t.accuracy * 100).toInt()} • ${t.damage} hasar",
                    color = Color(0xFFD9CDB3), fontSize = 12.sp)
            }
        }
    }
}

private val BossArt = intArrayOf(R.drawable.boss_01, R.drawable.boss_02, R.drawable.boss_03, R.drawable.boss_04, R.drawable.boss_05, R.drawable.boss_06, R.drawable.boss_07, R.drawable.boss_08, R.drawable.boss_09, R.drawable.boss_10, R.drawable.boss_11, R.drawable.boss_12, R.drawable.boss_13, R.drawable.boss_14, R.drawable.boss_15, R.drawable.boss_16, R.drawable.boss_17, R.drawable.boss_18, R.drawable.boss_19, R.drawable.boss_20)

/** Boss portresi (boss_01..20), çerçeveli; düelloda rakibin yüzü. */
@Composable
fun BossPortrait(idx: Int, size: Dp) {
    val shape = RoundedCornerShape(16.dp)
    Image(painterResource(BossArt[idx.mod(BossArt.size)]), null, Modifier.size(size).clip(shape).background(Color(0xFF2A1A12))
        .border(3.dp, Color(0xFFE6C070), shape), contentScale = ContentScale.Crop)
}

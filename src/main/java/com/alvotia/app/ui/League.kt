/*
 * Renders the wagered league screen from the league state held on GameVm, which the panel asks the
 * view model to reload. LeaguePanel shows a header with the player's band and win count. While no
 * tournament is open or running, it lists every tier with 4- and 8-player join buttons. It then
 * hands the current tournament, if any, to TournamentCard, which draws entrants and matches
 * through MatchRow. Every button only calls a GameVm method such as leagueJoin, leagueLeave or
 * duelTurnStart and is disabled while vm.busy is set.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.LeagueMatch
import com.alvotia.app.data.LeagueTournament

// Bahisli Lig paneli: 4/8 kişilik lobiler, güncel turnuva ve maçları.
@Composable
fun LeaguePanel(vm: GameVm) {
    // Runs on first composition and again whenever the player's world or level changes, since the
    // league state is fetched again for the new values.
    LaunchedEffect(vm.me?.worldId, vm.me?.level) { vm.loadLeague() }
    val l = vm.league
    // Returning early here also skips DuelOverlays, so no duel overlay is drawn until league data
    // exists.
    if (l == null) { Text("Yükleniyor…", color = C.muted, fontSize = 14.sp); return@LeaguePanel }

    val cur = l.current
    // Only Open and Running count as taking part, so after a Finished or cancelled tournament the
    // join tiers show again above the last tournament's card.
    val inTour = cur != null && (cur.status == "Open" || cur.status == "Running")

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Ornate(Modifier.fillMaxWidth(), padding = 10.dp) {
            Column(modifier = Modifier.padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedText("BAHİSLİ LİG", fontSize = 20.sp, modifier = Modifier.fillMaxWidth(), strokeWidth = 5f)
                Text("Bandın: ${l.bandName} • ${l.wins} turnuva zaferi",
                    color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("4 ya da 8 kişi dolunca turnuva kendiliğinden başlar (24 saatte dolmazsa iptal, bedel iade). Herkes giriş bedelini koyar; eleme maçlarının kazanan havuzun %95'ini alır. Maçlar eşitlenmiş düellodur: sadece mini oyun becerisi belirler. Her maç en çok 2 gün sürer.",
                    color = C.muted, fontSize = 12.sp, lineHeight = 13.sp)
            }
        }

        if (!inTour) {
            Text("LİGE GİR", color = C.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = display)
            for (t in l.tiers) {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Brush.verticalGradient(listOf(Color(0xFF3F3123), Color(0xFF241A10))))
                        .border(2.dp, Color(0xFFE6C070).copy(alpha = 0.6f), RoundedCornerShape(12.dp))
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text("${t.name} • giriş ${t.entry} altın", color = C.text,
                        fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        val sizes = listOf(4, 8)
                        for (size in sizes) {
                            // Picks the first lobby matching both this tier and this size; with no
                            // such lobby the button shows 0 players waiting.
                            val lobby = l.lobbies.firstOrNull { it.size == size && it.tier == t.tier }
                            val joined = lobby?.joined ?: 0
                            val pot = t.entry * size
                            // The prize is the pot minus 5% in integer math. For entry 100 and
                            // size 8, pot is 800, the cut is 40 and the prize is 760. For entry 5
                            // and size 4, pot is 20, the cut is 1 and the prize is 19.
                            val ödül = pot - pot * 5 / 100
                            FancyButton("$size KİŞİLİK\n$joined/$size bekliyor • ödül $ödül",
                                enabled = !vm.busy && vm.me?.gold ?: 0L >= t.entry,
                                modifier = Modifier.weight(1f), fontSize = 11, height = 52.dp,
                                onClick = { vm.leagueJoin(size, t.tier) })
                        }
                    }
                    // A player with no loaded profile counts as having 0 gold, so the warning
                    // shows for every tier with a positive entry fee.
                    if ((vm.me?.gold ?: 0L) < t.entry) {
                        Text("Yeterli altının yok.", color = Color(0xFFFF8A8A), fontSize = 12.sp)
                    }
                }
            }
        }

        // Aktif veya en son turnuva
        if (cur != null) TournamentCard(vm, cur)
    }

    // Placed after the Column, so any active duel overlay is drawn for the whole panel whether or
    // not a tournament is shown.
    DuelOverlays(vm)
}

@Composable
private fun TournamentCard(vm: GameVm, t: LeagueTournament) {
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(shape)
            .background(Brush.verticalGradient(listOf(Color(0xFF3F3123), Color(0xFF241A10))))
            .border(2.dp, Color(0xFFE6C070), shape).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("${t.tierName} • ${t.size} kişilik turnuva", color = C.gold, fontSize = 16.sp,
            fontWeight = FontWeight.Bold)
        // Any status other than Open, Running or Finished, including an unexpected string, is
        // shown as cancelled.
        val durum = when (t.status) {
            "Open" -> "Oyuncu bekleniyor: ${t.joined}/${t.size}. Dolunca kendiliğinden başlar."
            "Running" -> "Tur ${t.round}/${t.rounds} sürüyor • havuz ${t.pot} altın"
            "Finished" -> "Bitti • kazanan ${t.winnerName ?: "?"} (${t.winnerGets} altın)"
            else -> "İptal edildi"
        }
        Text(durum, color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)

        for (e in t.entries) {
            // Eliminated entrants get a cross and muted color. The trophy appears on the entrant
            // whose characterId equals the tournament's winnerId.
            Text((if (e.eliminated) "✗ " else "• ") + e.name +
                (if (t.winnerId == e.characterId) "  🏆" else ""),
                color = if (e.eliminated) C.muted else C.text, fontSize = 13.sp)
        }
        // sortedBy is stable, so matches within the same round keep the order they arrived in.
        for (m in t.matches.sortedBy { it.round }) MatchRow(vm, m)

        // Leaving is offered only while the tournament is still filling; once it starts, the only
        // way out is surrendering inside a match.
        if (t.status == "Open") {
            FancyButton("TURNUVADAN ÇIK (bedel iade)",
                enabled = !vm.busy,
                modifier = Modifier.fillMaxWidth(), fontSize = 13, height = 42.dp,
                primary = false,
                onClick = { vm.leagueLeave() })
        }
        if (t.status == "Running") {
            Text("Başlayan turnuvadan çıkılmaz; maçında teslim olabilirsin.",
                color = C.muted, fontSize = 11.sp)
        }
    }
}

@Composable
private fun MatchRow(vm: GameVm, m: LeagueMatch) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1C130B)).padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text("Tur ${m.round}: ${m.aName} (${m.aHp}) ⚔ ${m.bName} (${m.bHp})" +
            if (m.status == "Finished") "  ✔" else "",
            color = if (m.mine) C.gold else C.text, fontSize = 13.sp,
            fontWeight = if (m.mine) FontWeight.Bold else FontWeight.Normal)
        // Turn controls appear only on the player's own match while it is Active; finished or
        // other players' matches stay read-only.
        if (m.mine && m.status == "Active") {
            if (m.myTurn) {
                // Both labels call duelTurnStart with the same duelId; turnStarted only changes
                // the wording so a player can resume a mini game they already began.
                FancyButton(if (m.turnStarted) "MİNİ OYUNA DÖN" else "SIRA SENDE: VUR!",
                    enabled = !vm.busy,
                    modifier = Modifier.fillMaxWidth(), fontSize = 13, height = 42.dp,
                    primary = true, onClick = { vm.duelTurnStart(m.duelId) })
            } else {
                Text("Sıra rakipte; o oynayınca haber alırsın.",
                    color = C.muted, fontSize = 12.sp)
            }
        }
    }
}

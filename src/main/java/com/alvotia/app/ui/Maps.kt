/*
 * Builds the outside-the-city tab: a switch between a world map and a mine map, an AFK panel with
 * a local per-second countdown, popups for a chosen map or mine, and a full-screen manual digging
 * mode. Local state (sub, pick, pickMine, manual) decides what is drawn. Data comes from GameVm
 * and is fetched again on a tab change, through periodic polling, and when the countdown reaches
 * zero. The popup buttons clear their selection before calling the GameVm action.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.MapInfo
import com.alvotia.app.data.MineInfo
import com.alvotia.app.reloadMaps
import kotlinx.coroutines.delay

/** Şehir Dışı sekmesi: dünya haritası ve madenler, AFK paneli, dünya bossu, elle kazı. */
@Composable
fun MapsScreen(vm: GameVm) {
    var sub by remember { mutableStateOf("map") }
    var pick by remember { mutableStateOf<MapInfo?>(null) }
    var pickMine by remember { mutableStateOf<MineInfo?>(null) }
    var manual by remember { mutableStateOf(false) }
    // Keyed on sub, so each switch between "map" and "mine" loads only the data that tab shows.
    LaunchedEffect(sub) { if (sub == "map") reloadMaps(vm) else vm.loadMines() }
    // Passes the world id as key and a 30000 ms interval to PollWhileVisible. runCatching swallows
    // loadAfk failures so a failed request does not crash the screen.
    PollWhileVisible(vm.me?.worldId, 30000L) { runCatching { vm.loadAfk() } }
    // The early return replaces the whole tab with manual digging. State declared below this line,
    // such as left, is created again when the callback sets manual back to false.
    if (manual) { ManualMineScreen(vm) { manual = false }; return }
    // Non-null only while the AFK state is active; the rest of the screen uses s to tell whether a
    // session is running.
    val s = vm.afk?.takeIf { it.active }?.session
    // Kalan süre yerelde saniye saniye azalır; bitince durum yeniden yüklenir.
    var left by remember(s?.id, s?.secondsLeft) { mutableIntStateOf(s?.secondsLeft ?: 0) }
    LaunchedEffect(s?.id, s?.secondsLeft) {
        // With no session there is nothing to count down or refresh.
        if (s == null) return@LaunchedEffect
        while (left > 0) { delay(1000); left -= 1 }
        // The reload replaces vm.afk. Any new session id or secondsLeft changes the keys, which
        // resets left and restarts this effect.
        runCatching { vm.loadAfk() }
    }
    // The height is capped at localAvailDp, so the column scrolls inside that limit rather than
    // growing past it.
    Column(
        Modifier.fillMaxWidth().heightIn(max = localAvailDp.current.dp).verticalScroll(rememberScrollState()).padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        BoldTabs(listOf("map" to "Harita", "mine" to "Madenler"), sub, { sub = it })
        // Either the running session's controls or, when idle, the remaining AFK allowance;
        // nothing is shown if vm.afk has not loaded yet.
        if (s != null) AfkControlPanel(vm, s, left)
        else vm.afk?.let { Text("AFK hakkın: ${fmtTime(it.allowanceSecondsLeft)}", color = C.muted, fontSize = 12.sp) }
        if (sub == "map") {
            WorldBossCard(vm)
            // Only a kind-0 session marks a node on the world map; a positive kind goes to MineMap
            // instead. The bossMaps and mineMaps sets hold the map ids that have a world boss or a
            // discoverable mine.
            WorldMap(vm.maps, s?.takeIf { it.kind == 0 }?.mapId, { pick = it }, activeLeft = left,
                activeTotal = s?.budgetSeconds ?: 0, bossMaps = vm.bosses.bosses.map { it.mapId }.toSet(),
                mineMaps = vm.mines.map { it.discoverMapId }.toSet())
        } else {
            // The session's kind is passed only when it is positive, otherwise null.
            MineMap(vm.mines, s?.kind?.takeIf { it > 0 }, { pickMine = it })
            FancyButton("⛏ ELLE KAZI", modifier = Modifier.fillMaxWidth(), fontSize = 16, height = 48.dp) { manual = true }
        }
    }
    // The popup shows while pick is non-null; its close callback clears pick.
    pick?.let { m ->
        GamePopup(m.name, { pick = null }) {
            // Locked maps still show their monsters, drawn dimmed.
            MonsterRow(m.id, 52.dp, Modifier.align(Alignment.CenterHorizontally), dim = !m.unlocked)
            Text(m.monsters.joinToString(" • "), color = C.muted, fontSize = 12.sp)
            // The recommended level is appended only when positive. For example, required 10 and
            // recommended 12 print "10 (önerilen 12)", while recommended 0 prints just "10".
            Line("Gereken seviye", "${m.requiredLevel}" + if (m.recommendedLevel > 0) " (önerilen ${m.recommendedLevel})" else "")
            Line("Düşman gücü", "${m.monsterPower} (senin ${m.yourPower})")
            Line("Galibiyet başına", "${m.xpPerWin} XP • ${m.goldPerWin} altın")
            Line("Savaş başına can kaybı", "${m.healthLossPerBattle}")
            // Shown in the danger color, and only when at least one slot is empty.
            if (m.emptySlots.isNotEmpty()) Text("Boş yuvalar: " + m.emptySlots.joinToString { slotTr(it) }, color = C.danger, fontSize = 12.sp)
            MapEstimateBox(m)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both scout buttons pass the map id with a "boss" or "mine" tag and are disabled
                // while a request is running.
                FancyButton("BOSS KEŞFİ", enabled = !vm.busy, modifier = Modifier.weight(1f), fontSize = 13, height = 42.dp) {
                    vm.useScout(m.id, "boss") }
                FancyButton("MADEN KEŞFİ", enabled = !vm.busy, modifier = Modifier.weight(1f), fontSize = 13, height = 42.dp) {
                    vm.useScout(m.id, "mine") }
            }
            // Enabled only for an unlocked map, with no running session and no request in flight.
            // pick is cleared before startAfk so the popup closes at once.
            FancyButton(if (m.unlocked) "BAŞLAT" else "KİLİTLİ (Sv ${m.requiredLevel})", enabled = m.unlocked && s == null && !vm.busy,
                modifier = Modifier.fillMaxWidth(), fontSize = 16, height = 48.dp) { pick = null; vm.startAfk(m.id) }
        }
    }
    pickMine?.let { mi ->
        GamePopup(mi.name, { pickMine = null }) {
            // A locked mine names the map where it is discovered when known, otherwise the level
            // it needs.
            if (!mi.unlocked) Text(mi.discoverMapName?.let { "Bu maden $it haritasında keşfedilir." }
                ?: "Sv ${mi.requiredLevel} gerekli.", color = C.muted, fontSize = 13.sp)
            // Each yield is printed with one decimal place, for example 2.25 becomes "2.3 / saat"
            // or "2.2 / saat" depending on rounding.
            mi.yields.forEach { Line(it.name, "%.1f / saat".format(it.perHour)) }
            Line("Saatlik altın", "~${mi.estGoldPerHour}")
            Line("Kazma hızı • çanta", "${mi.yourDigSpeed} • ${mi.yourBagCapacity}")
            // raidWin is a fraction turned into a truncated percent: 0.657 gives "%65". The row
            // appears only when the mine has a raider.
            if (mi.raider.isNotEmpty()) Line("Baskıncı", "${mi.raider} (püskürtme %${(mi.raidWin * 100).toInt()})")
            // A mine trip starts AFK on the mine's discovery map with the mine id as the second
            // argument.
            FancyButton("GEZİYE ÇIK (${fmtTime(mi.seconds)})", enabled = mi.unlocked && s == null && !vm.busy,
                modifier = Modifier.fillMaxWidth(), fontSize = 16, height = 48.dp) { pickMine = null; vm.startAfk(mi.discoverMapId, mi.id) }
        }
    }
}

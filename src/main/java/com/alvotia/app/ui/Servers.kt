/*
 * Compose screens for picking a game world and for viewing leaderboards, all reading from and
 * calling into a GameVm. ServerSelectPage loads the worlds and draws one card per world. Each card
 * shows an enter button or a create-character button, depending on the world's status and whether
 * the player already has a character there. Create opens a popup that collects a filtered nick.
 * RankingPage switches between ClanRankingList and PlayerRankingPage. PlayerRankingPage reloads
 * whenever the tab or the player's world changes, shows RankLine rows in a height-capped scroll
 * area, and pins the player's own rank below them.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.data.RankRow
import com.alvotia.app.data.WorldInfo

/**
 * Each pair is the tab key stored in vm.rankTab and passed to loadRanking, then the label shown;
 * the same keys select the unit in rankUnit.
 */
private val RankTabs = listOf(
    "power" to "Güç", "level" to "Seviye", "ach" to "Başarı",
    "kills" to "Haftalık", "arena" to "Arena",
)

/**
 * Matches the crowd text as stored; any other value, including an empty string, falls through to
 * the green color.
 */
private fun crowdColor(c: String) = when (c) {
    "Yoğun" -> Color(0xFFFF8A5C); "Normal" -> Color(0xFFF0C050); else -> Color(0xFF7BE29A)
}

/**
 * Only "Open" and "Soon" get their own label, so any unknown status reads as closed.
 */
private fun statusText(w: WorldInfo) = when (w.status) {
    "Open" -> "AÇIK"; "Soon" -> "YAKINDA"; else -> "KAPALI"
}

@Composable
fun ServerSelectPage(vm: GameVm, onDone: () -> Unit = {}) {
    // Keyed on Unit, so worlds are requested once when the page enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadWorlds() }
    // With no player loaded this falls back to world 1, so world 1's card is drawn as the active
    // one.
    val current = vm.me?.worldId ?: 1
    // A non-null value shows the creation popup and remembers which world the character is for;
    // the popup's name and error state are reset each time it opens.
    var createFor by remember { mutableStateOf<WorldInfo?>(null) }
    var nameText by remember { mutableStateOf("") }
    var nickError by remember { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Tek hesap, her sunucuda ayrı karakter. Pazar ve sıralama sunuculara özeldir; unvanların hepsinde geçerlidir.",
            color = C.muted, fontSize = 12.sp)
        // The loading text shows whenever the list is empty, so an empty reply from loadWorlds
        // also leaves it on screen.
        if (vm.worlds.isEmpty()) Text("Yükleniyor…", color = C.muted, fontSize = 14.sp)
        for (w in vm.worlds) {
            val here = w.id == current
            Row(modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Brush.verticalGradient(listOf(
                    if (here) Color(0xFF4A4020) else Color(0xFF3F3123),
                    if (here) Color(0xFF2A2210) else Color(0xFF241A10),
                )))
                .border(2.dp, if (here) Color(0xFFF0C050) else Color(0xFF7A5E38), RoundedCornerShape(12.dp))
                .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedText(w.name, 22.sp, strokeWidth = 5f)
                        Text(statusText(w), color = if (w.status == "Open") C.ok else C.muted,
                            fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(w.crowd.uppercase(), color = crowdColor(w.crowd),
                            fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                    Text("AKTİF OYUNCU: ${w.activePlayers}", color = C.text,
                        fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text(if (w.myLevel != null) "${w.myName} • Seviye ${w.myLevel}" else "Bu sunucuda karakterin yok",
                        color = C.muted, fontSize = 12.sp, maxLines = 1)
                }
                // Button choice in order: a world that is not open gets none; a world with a
                // character gets enter/active; otherwise a world accepting new players gets
                // create; any remaining world gets nothing.
                if (w.status != "Open") {
                    // yakında / kapalı: dokunulamaz
                } else if (w.myLevel != null) {
                    // Disabled on the current world and while the view model is busy; a tap
                    // switches world and then calls onDone.
                    FancyButton(if (here) "AKTİF" else "GİR", !here && !vm.busy, here, Modifier.width(78.dp),
                        12, 40.dp, !here) { vm.switchWorld(w.id); onDone() }
                } else if (w.acceptsNewPlayers) {
                    FancyButton("KARAKTER OLUŞTUR", modifier = Modifier.width(96.dp),
                        height = 44.dp, primary = true) {
                        createFor = w; nameText = ""; nickError = null
                    }
                }
            }
        }
    }
    // The popup is drawn outside the list; dismissing it clears createFor, which removes it.
    createFor?.let { w ->
        GamePopup("Yeni karakter", { createFor = null }) {
            Text("Bu sunucuda kullanacağın nick (zorunlu, sonradan değiştirilemez):",
                color = C.muted, fontSize = 13.sp)
            GameField(nameText, { v ->
                nameText = v.filter { c -> c.isLetterOrDigit() || c == '_' }.take(16)
                nickError = null
            }, "Nick (3-16 karakter)", singleLine = true)
            // A null hint means the nick passes the local check; that both enables the button and
            // lets the success text show.
            val hint = nickHint(nameText)
            // Message priority: server error first, then the local hint, then the confirmation
            // text, each with its own color.
            Text(nickError ?: hint ?: "Uygun görünüyor.",
                color = when {
                    nickError != null -> C.danger
                    hint != null -> C.muted
                    else -> C.ok
                }, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            FancyButton("OLUŞTUR VE GİR", enabled = hint == null && !vm.busy,
                modifier = Modifier.fillMaxWidth(), height = 46.dp, primary = true) {
                // The third argument receives the error text and shows it under the field; the
                // trailing block runs on success, closing the popup before leaving the page.
                vm.createWorldChar(w.id, nameText.trim(), { nickError = it }) {
                    createFor = null; onDone()
                }
            }
        }
    }
}

@Composable
fun RankingPage(vm: GameVm) {
    // Local state, so the page starts on players again whenever it re-enters composition.
    var kind by remember { mutableStateOf("players") }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        GameTabs(listOf("players" to "Oyuncular", "clans" to "Klanlar"), kind, { kind = it })
        if (kind == "clans") ClanRankingList(vm) else PlayerRankingPage(vm)
    }
}

@Composable
fun PlayerRankingPage(vm: GameVm) {
    // Keys on both the tab and the player's world, so changing either refetches the ranking for
    // the current tab.
    LaunchedEffect(vm.rankTab, vm.me?.worldId) { vm.loadRanking(vm.rankTab) }
    val r = vm.ranking
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        GameTabs(RankTabs, vm.rankTab, { vm.rankTab = it })
        if (r == null) {
            Text("Yükleniyor…", color = C.muted, fontSize = 14.sp)
        } else {
            Text("${r.worldName} • ${r.total} oyuncu • 5 dk'da bir güncellenir",
                color = C.muted, fontSize = 12.sp)
            if (r.rows.isEmpty())
                Text(if (r.tab == "kills") "Bu hafta henüz öldürme yok." else "Henüz sıralama yok.",
                    color = C.muted, fontSize = 14.sp)
            // Yalnız liste kayar, "sıran" satırı sabit kalır; yükseklik ekrandan sabit pay düşülerek bulunur.
            val listH = (LocalConfiguration.current.screenHeightDp - if (LocalConfiguration.current.screenHeightDp < 700) 270 else 330).dp
            Column(modifier = Modifier.fillMaxWidth().heightIn(max = listH).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Rows without an id never open a profile: the let skips them, and RankLine also
                // disables their click.
                for (row in r.rows) RankLine(row, r.tab) { row.id?.let { vm.openProfile(it) } }
            }
            // The player's own rank is drawn outside the scrolling column, so it stays visible
            // however far the list is scrolled.
            r.me?.let { me ->
                val meListed = r.rows.any { it.me }
                Row(modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Brush.verticalGradient(listOf(Color(0xFF4A4020), Color(0xFF2A2210))))
                    .border(2.dp, Color(0xFFF0C050), RoundedCornerShape(10.dp))
                    .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("SENİN SIRAN", Modifier.weight(1f),
                        color = C.gold, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = display)
                    Text("#${me.rank} • ${me.value} ${rankUnit(r.tab)}", color = C.text,
                        fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            } ?: run {
                if (r.rows.isNotEmpty())
                    Text("Bu sekmede henüz sıralamada değilsin.", color = C.muted, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun RankLine(row: RankRow, tab: String, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth()
        .clip(RoundedCornerShape(8.dp))
        // kendi satırın ve kimliği olmayan satırlar profil açmaz
        .clickable(enabled = !row.me && row.id != null, onClick = onClick)
        .background(if (row.me) Color(0xFF4A4020) else Color(0xFF2E2216))
        .border(1.dp, if (row.me) Color(0xFFF0C050) else Color(0xFF5A4326), RoundedCornerShape(8.dp))
        .padding(horizontal = 8.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.width(30.dp), contentAlignment = Alignment.Center) {
            // Each medal name maps to its own medalRes index: gold 2, silver 1, bronze 0; any
            // other medal value shows the plain rank number.
            when (row.medal) {
                "gold" -> Image(painterResource(medalRes(2)), null, Modifier.size(28.dp))
                "silver" -> Image(painterResource(medalRes(1)), null, Modifier.size(28.dp))
                "bronze" -> Image(painterResource(medalRes(0)), null, Modifier.size(28.dp))
                else -> Text(row.rank.toString(), color = C.muted,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(row.name, color = if (row.me) C.gold else C.text,
                fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // Produces "Sv 12 • title" when a title is present and just "Sv 12" when it is null.
            Text("Sv ${row.level}" + (row.title?.let { " • $it" } ?: ""),
                color = C.muted, fontSize = 12.sp, maxLines = 1)
        }
        Text("${row.value}", color = C.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Achievement and arena tabs share the points unit; kills and any unknown tab fall back to the
 * kills unit.
 */
private fun rankUnit(tab: String) = when (tab) {
    "power" -> "güç"; "level" -> "sv"; "ach" -> "puan"; "arena" -> "puan"
    else -> "öldürme"
}

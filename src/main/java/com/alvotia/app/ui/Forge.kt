/*
 * Blacksmith actions and screens. ForgeScreen keeps the chosen slot, level, quality and add-on
 * flags in local state, and it reloads vm.craftCost whenever any of them changes. It draws the
 * cost, time and odds from that cost and passes the same six values to craftStart. Jobs are polled
 * every 15 seconds while visible, and each job is drawn by CraftJobRow, which claims it or offers
 * a speed-up. MaterialsScreen only reads the profile's material and resource counts.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.CraftJob
import com.alvotia.app.data.CraftResult
import com.alvotia.app.data.Net
import com.alvotia.app.fetchCraftJobs
import com.alvotia.app.fetchMe
import com.alvotia.app.reloadItemsForCraft
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// ===== Demirci: üretim eylemleri =====
fun GameVm.craftStart(slot: String, level: Int, diamond: Boolean, quality: Int, craftMat: Boolean, premiumLegend: Boolean) = run(true) {
    // buildJsonObject serializes the six options, so the slot string is JSON-escaped and the
    // numbers and flags keep their JSON types.
    Net.call("POST", "/api/craft/start", buildJsonObject {
        put("slot", slot); put("level", level); put("diamond", diamond); put("quality", quality)
        put("craftMat", craftMat); put("premiumLegend", premiumLegend)
    }.toString())
    // Jobs are refetched so the new job appears, and the profile is refetched because starting
    // spends materials or currency.
    fetchCraftJobs(); fetchMe(); message = "Üretim başladı"
}
fun GameVm.craftClaim(id: String) = run(true) {
    // The collect call has no body; the parsed CraftResult supplies the item name for the message.
    val r = Net.post<CraftResult>("/api/craft/jobs/$id/collect")
    reloadItemsForCraft(); fetchCraftJobs(); Sfx.play("craft"); message = "${r.item.name} üretildi!"
}
/**
 * The slot list and the gold balance both change, so jobs and the profile are refetched.
 */
fun GameVm.craftSlotBuy() = run(true) { Net.call("POST", "/api/craft/slot", "{}"); fetchCraftJobs(); fetchMe() }

/**
 * This order sets the slot button order; every key here has a Turkish name in slotTr.
 */
private val ForgeSlots = listOf("Weapon", "Armor", "Helmet", "Boots", "Belt", "Earring", "Bracelet", "Necklace", "Pickaxe", "Bag")
/**
 * MaterialsScreen shows one chip per key in this order; each key has its own case in matIcon.
 */
internal val MatKeys = listOf("Metal", "Wood", "Leather", "Gem", "Diamond", "Dust", "Bronze", "Silver")

/** Demirci: yuva, seviye, kalite ve katkıları seç; maliyeti gör, üret; hazır işi al. */
@Composable
fun ForgeScreen(vm: GameVm) {
    val me = vm.me ?: return
    var slot by remember { mutableStateOf("Weapon") }
    // The start level is the player's level at first composition; being remembered, it does not
    // follow later level-ups.
    var level by remember { mutableIntStateOf(me.level) }
    var quality by remember { mutableIntStateOf(0) }
    var diamond by remember { mutableStateOf(false) }
    var craftMat by remember { mutableStateOf(false) }
    var legend by remember { mutableStateOf(false) }
    // runCatching keeps a failed fetch from throwing out of the poll block.
    PollWhileVisible(Unit, 15_000L) { runCatching { vm.fetchCraftJobs() } }
    // Changing any key cancels the running cost request and starts a new one, so craftCost follows
    // the latest choice.
    LaunchedEffect(slot, level, quality, diamond, craftMat, legend) { vm.loadCraftCost(slot, level, diamond, quality, craftMat, legend) }
    val c = vm.craftCost
    val jobs = vm.craftJobs
    Section("Üret") {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ForgeSlots.forEach { s -> FancyButton(slotTr(s), primary = s == slot, fontSize = 12, height = 34.dp, compact = true) { slot = s } }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Enabled only above 1, so the level cannot go below 1.
            FancyButton("−", level > 1, modifier = Modifier.width(48.dp), fontSize = 16, height = 38.dp) { level -= 1 }
            Text("Seviye $level", color = C.gold, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The cap is the cost's maxLevel, or the player's own level while the cost is loading.
            // For example, at player level 12 with no cost yet, + is disabled at 12.
            FancyButton("+", level < (c?.maxLevel ?: me.level), modifier = Modifier.width(48.dp), fontSize = 16, height = 38.dp) { level += 1 }
        }
        // Tab keys are the strings "0" to "2" and are parsed back to the Int quality.
        GameTabs(listOf("0" to "Normal", "1" to "İyi", "2" to "Üstün"), quality.toString(), { quality = it.toInt() })
        GameCheck("Elmas ekle (nadir ve efsane şansı artar)", diamond) { diamond = it }
        // The box also stays visible while it is checked, so it can still be unchecked after the
        // offered levels become empty.
        if (c?.craftMatLevels?.isNotEmpty() == true || craftMat)
            GameCheck("Craft malzemesi kullan (Sv ${c?.craftMatLevels?.joinToString() ?: ""})", craftMat) { craftMat = it }
        GameCheck("Efsane garantisi (💎 ${c?.premiumCost ?: 0})", legend) { legend = it }
        if (c == null) ClanHint("Yükleniyor…") else {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                with(CostChips(c, me.materials, me)) { Content() }
            }
            // When jobs are queued ahead, their count is appended: ahead = 2 adds " (sırada 2
            // iş)".
            Line("Süre", fmtTime(c.seconds) + if (c.ahead > 0) " (sırada ${c.ahead} iş)" else "")
            Line("Şans", "sıradan %${c.oddsCommon} • nadir %${c.oddsRare} • efsane %${c.oddsLegend}")
            if (!c.canAfford) Text(c.reason ?: "Malzemen yetmiyor.", color = C.danger, fontSize = 13.sp)
            FancyButton("ÜRET", c.canAfford && !vm.busy, primary = true, modifier = Modifier.fillMaxWidth(), fontSize = 16) {
                vm.craftStart(slot, level, diamond, quality, craftMat, legend)
            }
        }
    }
    Section("Üretimdeki işler (${jobs.jobs.size}/${jobs.slots})") {
        if (jobs.jobs.isEmpty()) ClanHint("Şu an üretimde eşya yok.")
        jobs.jobs.forEach { j -> CraftJobRow(vm, j) }
        // The slot offer is hidden when the price is 0 or less, and it is enabled only when gold
        // covers the price.
        if (jobs.nextSlotPrice > 0) FancyButton("YENİ ÜRETİM YUVASI (${fmtN(jobs.nextSlotPrice)} altın)",
            !vm.busy && me.gold >= jobs.nextSlotPrice, modifier = Modifier.fillMaxWidth(), fontSize = 13) { vm.craftSlotBuy() }
    }
}

@Composable
private fun CraftJobRow(vm: GameVm, j: CraftJob) {
    ClanRow {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text("${j.slotName} • Sv ${j.level}", color = C.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Progress is 1 − left/total, with total clamped to at least 1 against division by
            // zero. For example, 300 s left of 1200 gives 0.75; a ready job is forced to 1.
            GameBar(if (j.ready) 1f else 1f - j.secondsLeft.toFloat() / j.totalSeconds.coerceAtLeast(1),
                Color(if (j.ready) 0xFF3DBE6A else 0xFFFFB02E), 16.dp, if (j.ready) "Hazır!" else fmtTime(j.secondsLeft))
        }
        // A ready job gets a claim button. Otherwise a reward button speeds it up, and it is
        // disabled once the job is already ad-boosted.
        if (j.ready) FancyButton("AL", !vm.busy, primary = true, modifier = Modifier.width(72.dp), fontSize = 13, height = 40.dp) { vm.craftClaim(j.id) }
        else RewardButton(vm, "craft", if (j.adBoosted) "⏩ ✓" else "⏩ HIZLAN", enabled = !j.adBoosted, jobId = j.id, modifier = Modifier.width(96.dp))
    }
}

/** Demirci altındaki panel: malzemeler, kaynaklar ve craft malzemeleri. */
@Composable
fun MaterialsScreen(vm: GameVm) {
    val me = vm.me ?: return
    Section("Malzemeler") {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            MatKeys.forEach { k -> ResChip(matIcon(k), "${me.materials.get(k)} ${matName(k)}") }
        }
    }
    Section("Kaynaklar") {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ResChip(R.drawable.art_ust_altin, "${fmtN(me.gold)} altın")
            ResChip(R.drawable.art_kaynak_efsun, "${me.particles} parçacık")
            ResChip(R.drawable.art_kaynak_sarj, "${me.chargeShards} şarj parçası")
            ResChip(R.drawable.art_kaynak_pot, "${me.potsInBag} iksir")
        }
        // Only craft material levels with a positive count get a line.
        me.craftMaterials.filter { it.count > 0 }.forEach { Line("Craft malzemesi Sv ${it.level}", "${it.count}") }
    }
}

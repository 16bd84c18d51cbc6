/*
 * Hero screen pieces. ProfileDoll draws the equipped items in two columns of slot cells on either
 * side of the hero art. DollSide looks up each slot in the profile's equipped list, and only
 * filled cells are tappable. CharacterScreen refreshes the profile once, shows bars, stats, belt
 * data and buffs from vm.me, and feeds a PlayerProfile built from it to the doll. A tapped item is
 * kept in local state, which opens the detail popup at the end.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.data.Item
import com.alvotia.app.data.PlayerProfile

// Manken yuvaları: kahramanın solunda ve sağında.
private val DollLeft = listOf("Helmet", "Necklace", "Earring", "Bracelet", "Pickaxe")
/**
 * Together the two lists hold ten distinct slot keys; an equipped item whose slot is in neither
 * list is not drawn.
 */
private val DollRight = listOf("Weapon", "Armor", "Belt", "Boots", "Bag")

@Composable
private fun DollSide(p: PlayerProfile, slots: List<String>, onItem: (Item) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        slots.forEach { slot ->
            val slotItem = p.equipped.firstOrNull { e -> e.slot == slot }
            // Each slot shows the first equipped item with that slot. An empty slot passes null to
            // ItemCell and gets no click handler.
            ItemCell(slotItem, size = 56.dp, modifier = if (slotItem != null) Modifier.clickable { onItem(slotItem) } else Modifier)
        }
    }
}

/** Kuşanılmış eşyalar mankende; dokunulan eşya [onItem]'a gider, boş yuva boş hücre kalır. */
@Composable
fun ProfileDoll(p: PlayerProfile, onItem: (Item) -> Unit) {
    // The clip rounds the corners of the cropped background image as well as the cells.
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))) {
        Image(painterResource(R.drawable.hero_scene_bg), null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            DollSide(p, DollLeft, onItem)
            // weight(1f) gives the hero art all the width left between the two slot columns.
            Image(painterResource(R.drawable.hero_warrior), null, Modifier.weight(1f).height(300.dp), contentScale = ContentScale.Fit)
            DollSide(p, DollRight, onItem)
        }
    }
}

/** Kahraman sekmesi: seviye, can, manken, özellikler, kemer ve aktif bufflar. */
@Composable
fun CharacterScreen(vm: GameVm) {
    // The Unit key runs the refresh once per entry into composition.
    LaunchedEffect(Unit) { vm.refreshMeQuiet() }
    var item by remember { mutableStateOf<Item?>(null) }
    // The picked-item state is remembered above this early return, so it exists on every
    // composition whether or not the profile has loaded.
    val me = vm.me ?: run { Text("Yükleniyor…", color = C.muted); return }
    Column(
        Modifier.fillMaxWidth().heightIn(max = localAvailDp.current.dp).verticalScroll(rememberScrollState()).padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            GIcon(R.drawable.art_nav_kahraman, 48.dp)
            Column(Modifier.weight(1f)) {
                OutlinedText(me.name, 22.sp, strokeWidth = 5f)
                Text("Seviye ${me.level}" + (me.title?.let { " • $it" } ?: ""), color = C.gold,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The fill is xp over xpNeeded, with the divisor clamped to at least 1: 450 of 1000 gives
        // 0.45, and xpNeeded 0 does not divide by zero.
        GameBar(me.xp.toFloat() / me.xpNeeded.coerceAtLeast(1), Color(0xFF3B82F6), 18.dp, "XP ${fmtN(me.xp)} / ${fmtN(me.xpNeeded)}")
        // Health uses the same clamped ratio: 80 of 200 fills 0.4 of the bar.
        GameBar(me.health.toFloat() / me.maxHealth.coerceAtLeast(1), Color(0xFFE5303C), 22.dp, "Can ${me.health} / ${me.maxHealth}")
        // Only the name and equipped list are copied into the profile; ProfileDoll reads nothing
        // else.
        ProfileDoll(PlayerProfile(name = me.name, equipped = me.equipped)) { item = it }
        Section("Özellikler") {
            Line("Kahraman Gücü", "${me.heroPower}")
            Line("Saldırı + zırh", "${me.power}")
            Line("Saldırı", "${me.attackMin}–${me.attackMax}")
            Line("Defans", "${me.defense}")
            Line("Zırh emme", "${me.armorAbsorb}")
            Line("Kritik şansı", "%${me.crit}")
            // Crit damage is listed only when positive. The max-hit line below shows a dash until
            // a hit above zero is recorded.
            if (me.critDmg > 0) Line("Kritik hasarı", "%${me.critDmg}")
            Line("En yüksek vuruş", if (me.maxHit > 0) "${me.maxHit}" else "—")
            // Yalnız sıfırdan büyük yüzde bonusları listelenir.
            listOf("Hasar azaltma" to me.damageReduction, "Zafer bonusu" to me.winBonus, "XP" to me.xpPct,
                "Altın" to me.goldPct, "Ganimet" to me.dropPct, "Can yenileme" to me.regenPct, "Pot gücü" to me.potPowerPct,
                "Can çalma" to me.lifeStealPct, "Kaçınma" to me.dodgePct, "Beceri" to me.skillPct, "Dayanıklılık" to me.endurancePct,
                "Diken" to me.thornsPct, "Kritik direnci" to me.critResistPct, "Boss hasarı" to me.bossDmgPct,
                "Şarj tasarrufu" to me.chargeSavePct, "Karizma" to me.charismaPct,
            ).filter { it.second > 0 }.forEach { (k, v) -> Line(k, "+%$v") }
        }
        Section("Kemer") {
            Line("Kemerdeki pot", "${me.potsInBelt} / ${me.beltSlots}")
            Line("Çantadaki pot", "${me.potsInBag}")
            // The value is shown as a threshold percent of health.
            Line("Otomatik pot", "can %${me.autoPotPercent} altına inince")
        }
        ActiveBuffsBox(me.activeBuffs)
    }
    item?.let { picked ->
        GamePopup(picked.name, { item = null }) {
            // The popup shows the tapped item with vm.itemDetail, which this screen does not load
            // itself.
            ItemCell(picked, size = 78.dp)
            MainValueBar(picked, vm.itemDetail)
            AffixLines(picked, vm.itemDetail)
        }
    }
}

/*
 * Renders an in-app item catalog page from a fixed list of equipment slots, each holding one or
 * more item types with optional notes. ItemCatalogPage walks that list in order and marks every
 * type that the player's inventory already holds. For each type it shows either a short strip of
 * sample icons or a full per-level gallery drawn by LevelGallery. The choice depends only on the
 * slot id string, so the ids in the list must match the spellings that the gallery's level tables
 * and icon functions expect.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm

// Cihaz içi eşya kataloğu sayfası: her eşya türünün çizim örneklerini gösterir.

private val Catalog = listOf(
    CatSlot("Weapon", "Silah", listOf(
        CatType("Kılıç", "Kılıç çizimleri"),
        CatType("Uzun Kılıç", "Uzun kılıç çizimleri"),
        CatType("Balta", "Balta çizimleri"),
        CatType("Çift Balta", "Çift Balta çizimleri"),
        CatType("Hançer", "Hançer çizimleri"),
    )),
    CatSlot("Armor", "Zırh", listOf(CatType("Zırh",
        "Tek zırh türü: 100 farklı çizim sırayla seviyelere yayılır (her seviyenin kendi zırh görünümü var)")), false,
        "Zırh türleri arasında güç farkı yoktu; tek tür oldu. Kaç seviyeyse o sıradaki çizim görünür."),
    CatSlot("Helmet", "Kask", listOf(
        CatType("Miğfer", "Tek kask türü; çizim seviyeye göre değişir")), false,
        "Kasklar tek tür; pazarda her seviye ayrı kart."),
    CatSlot("Boots", "Ayakkab\u0131", listOf(
        CatType("Bot", "Tek ayakkabı türü; çizim seviyeye göre değişir")), false,
        "Ayakkabılar tek tür; pazarda her seviye ayrı kart."),
    CatSlot("Belt", "Kemer", listOf(
        CatType("Kemer", "Tek kemer türü; çizim seviyeye göre değişir")), false,
        "Kemer ana değer vermez, pot yuvası verir. Pazarda her seviye ayrı kart."),
    CatSlot("Earring", "Küpe", listOf(CatType("Küpe", "")), false),
    CatSlot("Bracelet", "Bilezik", listOf(CatType("Bilezik", "")), false),
    CatSlot("Necklace", "Kolye", listOf(CatType("Kolye", "")), false),
    CatSlot("Pickaxe", "Kazma (teçhizat)", listOf(CatType("Kazma", "")), false,
        "10 kademe, çizim ve ad eşya seviyesinden gelir (Taştan Elmasa); yalnız Demirci'de üretilir."),
    CatSlot("Bag", "Çanta (teçhizat)", listOf(CatType("Çanta", "")), false,
        "10 kademe, çizim ve ad eşya seviyesinden gelir (Bez Çuvaldan Ejder Derisine); yalnız Demirci'de üretilir; maden gezilerinde taşıma kapasitesi verir."),
)

// Kademe başına gösterilen örnek kademeler; etiket "Sv k*5+1+" olur.
private val Tiers = listOf(0, 4, 9, 14, 19)

/**
 * Uses vm only for its inventory, so the ownership badges are the one part of the page that
 * differs from player to player.
 */
@Composable fun ItemCatalogPage(vm: GameVm) {
    // Envanterdeki (slot, tür) çiftleri; sahip olunan türler işaretlenir.
    val owned = vm.inventory.map { it.slot to it.typeName }.toSet()
    // An empty section serves only as the page title.
    Section("Eşya kataloğu") { }
    // Builds one section per slot, in the list's order, so reordering the list reorders the page.
    Catalog.forEach { slot ->
        Section(slot.title) {
            slot.sharedNote?.let {
                Text(it, color = C.muted, fontSize = 12.sp, lineHeight = 16.sp)
            }
            // The index i is the type's position within its slot. It selects the icon through
            // itemIconAt and is shown as "tür i" on weapons, so reordering types changes both.
            slot.types.forEachIndexed { i, t ->
                val owns = slot.slot to t.name in owned
                // Each type gets a card with the same shape for its clip and its border, keeping
                // the outline aligned with the gradient fill.
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                        .background(Brush.verticalGradient(listOf(Color(0xFF3A2D1E), Color(0xFF21170E))))
                        .border(1.5.dp, Color(0xFF6B4A1E), RoundedCornerShape(10.dp)).padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The weight makes the name take the leftover width, which pushes the
                        // badges to the right edge.
                        Text(t.name, color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            fontFamily = display, modifier = Modifier.weight(1f))
                        // The badge needs an exact match on both the slot id and the type name, so
                        // a renamed type stops matching the items the player already has.
                        if (owns) Text("SENDE VAR", color = C.ok, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        // Only weapons have several types, so only they show the index.
                        if (slot.slot == "Weapon") Text("tür $i", color = C.muted, fontSize = 11.sp)
                    }
                    // Types with an empty note, such as the jewelry slots, show no note line.
                    if (t.note.isNotEmpty())
                        Text(t.note, color = C.muted, fontSize = 12.sp, lineHeight = 15.sp)
                    // Seviyeye göre çizimi değişen slotlar tam galeriyi, diğerleri örnek şeridini gösterir.
                    if (slot.slot == "Armor" || slot.slot == "Boots" || slot.slot == "Helmet" || slot.slot == "Pickaxe" || slot.slot == "Bag" || slot.slot in levelPackSlots) LevelGallery(slot.slot)
                    else
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically) {
                        // Non-gallery slots choose their sample levels here. With Tiers the labels
                        // become 0*5+1=1, 4*5+1=21, 46, 71 and 96, each shown with a plus sign.
                        val levels = when {
                            slot.slot == "Armor" -> listOf(1, 20, 40, 60, 80, 100)
                            slot.perTier -> Tiers
                            else -> listOf(0)                    // tek düz örnek
                        }
                        levels.forEach { lvl ->
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // A 52dp box around a 48dp icon keeps every sample cell the same
                                // size whatever the icon draws.
                                Box(Modifier.size(52.dp), contentAlignment = Alignment.Center) {
                                    // Zırh seviye simgesini, diğerleri tür ve kademe simgesini kullanır.
                                    GIcon(
                                        if (slot.slot == "Armor") armorIconForLevel(lvl)
                                        else itemIconAt(slot.slot, i, lvl),
                                        48.dp,
                                    )
                                }
                                // Per-tier samples are labelled by the first level of their tier,
                                // for example lvl 9 gives "Sv 46+".
                                if (slot.slot == "Armor") Text("Sv $lvl", color = C.muted, fontSize = 10.sp)
                                else if (slot.perTier) Text("Sv ${lvl * 5 + 1}+", color = C.muted, fontSize = 10.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

// Seviye galerisi: slota göre seviye örneklerini simgesi ve seviye etiketiyle gösterir.
@Composable private fun LevelGallery(slot: String) {
    // Armor, boots and helmets list all 100 levels. The four jewelry and belt slots list 40 levels
    // built with integer division: 0→1, 1→3, 2→6, 3→8, up to 39→98. Every other slot lists ten
    // levels: 1, 11, …, 91.
    val levels = when (slot) {
        "Armor", "Boots", "Helmet" -> (1..100).toList()
        "Belt", "Earring", "Bracelet", "Necklace" -> (0..39).map { it * 5 / 2 + 1 }
        else -> (0..9).map { it * 10 + 1 }
    }
    // With at most six cells per row, the 100-level galleries fill 17 rows, and the last row holds
    // 4 cells.
    FlowRow(
        Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp), maxItemsInEachRow = 6,
    ) {
        // The weight splits each row's width evenly among the cells in that row.
        levels.forEach { lvl ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(Modifier.size(52.dp), contentAlignment = Alignment.Center) {
                    // Any slot not named here falls through to packIconForLevel with its slot id.
                    GIcon(when (slot) {
                        "Helmet" -> helmetIconForLevel(lvl)
                        "Bag" -> bagIconForLevel(lvl)
                        "Armor" -> armorIconForLevel(lvl)
                        "Boots" -> bootIconForLevel(lvl)
                        "Pickaxe" -> pickaxeIconForLevel(lvl)
                        else -> packIconForLevel(slot, lvl)
                    }, 48.dp)
                }
                // Her seviyeli slotlarda tek seviye, diğerlerinde seviye aralığı gösterilir.
                val levelLabel = if (slot == "Armor" || slot == "Boots" || slot == "Helmet") "Sv $lvl"
                    else { val s = if (slot == "Belt" || slot == "Earring" || slot == "Bracelet" || slot == "Necklace") (packTierForLevel(lvl) + 1) * 5 / 2 else lvl + 9; "Sv $lvl–$s" }
                // Per-level slots show one level, such as "Sv 7". Ten-step slots show a range,
                // such as "Sv 11–20" for lvl 11. The end of each jewelry range comes from
                // packTierForLevel.
                Text(levelLabel, color = C.muted, fontSize = 10.sp)
            }
        }
    }
}

/*
 * Maps game keys to drawable ids and display data. itemIcon picks weapon art from a weapon type
 * list by variant and five-level tier; other slots go through slotIcon. slotIcon sends armor,
 * helmet and boots to hundred over five 20-image sets, pickaxe and bag to tenth over a 10-image
 * array, and accessories to packIconForLevel over 40-image arrays. Each lookup clamps its index,
 * so out-of-range levels get the first or last image. The remaining functions turn material,
 * crate, rarity and slot keys into icons, Turkish names or colors, with a fallback for unknown
 * keys.
 */
package com.alvotia.app.ui

import androidx.compose.ui.graphics.Color
import com.alvotia.app.R
import com.alvotia.app.data.Item

/** Seviyeyle değişen eşya çizimleri: takılar 40, kazma ve çanta 10 kademe (ic_{ad}_NN, 01'den). */
private object LevelArt {
    /**
     * Index is the tier from packTierForLevel (0..39). This array also serves as the fallback for
     * any slot string packIconForLevel does not match.
     */
    val kemer = intArrayOf(
        R.drawable.ic_kemer_01, R.drawable.ic_kemer_02, R.drawable.ic_kemer_03, R.drawable.ic_kemer_04, R.drawable.ic_kemer_05,
        R.drawable.ic_kemer_06, R.drawable.ic_kemer_07, R.drawable.ic_kemer_08, R.drawable.ic_kemer_09, R.drawable.ic_kemer_10,
        R.drawable.ic_kemer_11, R.drawable.ic_kemer_12, R.drawable.ic_kemer_13, R.drawable.ic_kemer_14, R.drawable.ic_kemer_15,
        R.drawable.ic_kemer_16, R.drawable.ic_kemer_17, R.drawable.ic_kemer_18, R.drawable.ic_kemer_19, R.drawable.ic_kemer_20,
        R.drawable.ic_kemer_21, R.drawable.ic_kemer_22, R.drawable.ic_kemer_23, R.drawable.ic_kemer_24, R.drawable.ic_kemer_25,
        R.drawable.ic_kemer_26, R.drawable.ic_kemer_27, R.drawable.ic_kemer_28, R.drawable.ic_kemer_29, R.drawable.ic_kemer_30,
        R.drawable.ic_kemer_31, R.drawable.ic_kemer_32, R.drawable.ic_kemer_33, R.drawable.ic_kemer_34, R.drawable.ic_kemer_35,
        R.drawable.ic_kemer_36, R.drawable.ic_kemer_37, R.drawable.ic_kemer_38, R.drawable.ic_kemer_39, R.drawable.ic_kemer_40,
    )
    /**
     * Read by packIconForLevel only for "Necklace"; index 0..39 is the pack tier.
     */
    val kolye = intArrayOf(
        R.drawable.ic_kolye_01, R.drawable.ic_kolye_02, R.drawable.ic_kolye_03, R.drawable.ic_kolye_04, R.drawable.ic_kolye_05,
        R.drawable.ic_kolye_06, R.drawable.ic_kolye_07, R.drawable.ic_kolye_08, R.drawable.ic_kolye_09, R.drawable.ic_kolye_10,
        R.drawable.ic_kolye_11, R.drawable.ic_kolye_12, R.drawable.ic_kolye_13, R.drawable.ic_kolye_14, R.drawable.ic_kolye_15,
        R.drawable.ic_kolye_16, R.drawable.ic_kolye_17, R.drawable.ic_kolye_18, R.drawable.ic_kolye_19, R.drawable.ic_kolye_20,
        R.drawable.ic_kolye_21, R.drawable.ic_kolye_22, R.drawable.ic_kolye_23, R.drawable.ic_kolye_24, R.drawable.ic_kolye_25,
        R.drawable.ic_kolye_26, R.drawable.ic_kolye_27, R.drawable.ic_kolye_28, R.drawable.ic_kolye_29, R.drawable.ic_kolye_30,
        R.drawable.ic_kolye_31, R.drawable.ic_kolye_32, R.drawable.ic_kolye_33, R.drawable.ic_kolye_34, R.drawable.ic_kolye_35,
        R.drawable.ic_kolye_36, R.drawable.ic_kolye_37, R.drawable.ic_kolye_38, R.drawable.ic_kolye_39, R.drawable.ic_kolye_40,
    )
    /**
     * Read only for "Earring"; 40 entries so every clamped pack tier has an image.
     */
    val kupe = intArrayOf(
        R.drawable.ic_kupe_01, R.drawable.ic_kupe_02, R.drawable.ic_kupe_03, R.drawable.ic_kupe_04, R.drawable.ic_kupe_05,
        R.drawable.ic_kupe_06, R.drawable.ic_kupe_07, R.drawable.ic_kupe_08, R.drawable.ic_kupe_09, R.drawable.ic_kupe_10,
        R.drawable.ic_kupe_11, R.drawable.ic_kupe_12, R.drawable.ic_kupe_13, R.drawable.ic_kupe_14, R.drawable.ic_kupe_15,
        R.drawable.ic_kupe_16, R.drawable.ic_kupe_17, R.drawable.ic_kupe_18, R.drawable.ic_kupe_19, R.drawable.ic_kupe_20,
        R.drawable.ic_kupe_21, R.drawable.ic_kupe_22, R.drawable.ic_kupe_23, R.drawable.ic_kupe_24, R.drawable.ic_kupe_25,
        R.drawable.ic_kupe_26, R.drawable.ic_kupe_27, R.drawable.ic_kupe_28, R.drawable.ic_kupe_29, R.drawable.ic_kupe_30,
        R.drawable.ic_kupe_31, R.drawable.ic_kupe_32, R.drawable.ic_kupe_33, R.drawable.ic_kupe_34, R.drawable.ic_kupe_35,
        R.drawable.ic_kupe_36, R.drawable.ic_kupe_37, R.drawable.ic_kupe_38, R.drawable.ic_kupe_39, R.drawable.ic_kupe_40,
    )
    /**
     * Read only for "Bracelet"; same 40-entry, tier-indexed layout as the other accessories.
     */
    val bilezik = intArrayOf(
        R.drawable.ic_bilezik_01, R.drawable.ic_bilezik_02, R.drawable.ic_bilezik_03, R.drawable.ic_bilezik_04, R.drawable.ic_bilezik_05,
        R.drawable.ic_bilezik_06, R.drawable.ic_bilezik_07, R.drawable.ic_bilezik_08, R.drawable.ic_bilezik_09, R.drawable.ic_bilezik_10,
        R.drawable.ic_bilezik_11, R.drawable.ic_bilezik_12, R.drawable.ic_bilezik_13, R.drawable.ic_bilezik_14, R.drawable.ic_bilezik_15,
        R.drawable.ic_bilezik_16, R.drawable.ic_bilezik_17, R.drawable.ic_bilezik_18, R.drawable.ic_bilezik_19, R.drawable.ic_bilezik_20,
        R.drawable.ic_bilezik_21, R.drawable.ic_bilezik_22, R.drawable.ic_bilezik_23, R.drawable.ic_bilezik_24, R.drawable.ic_bilezik_25,
        R.drawable.ic_bilezik_26, R.drawable.ic_bilezik_27, R.drawable.ic_bilezik_28, R.drawable.ic_bilezik_29, R.drawable.ic_bilezik_30,
        R.drawable.ic_bilezik_31, R.drawable.ic_bilezik_32, R.drawable.ic_bilezik_33, R.drawable.ic_bilezik_34, R.drawable.ic_bilezik_35,
        R.drawable.ic_bilezik_36, R.drawable.ic_bilezik_37, R.drawable.ic_bilezik_38, R.drawable.ic_bilezik_39, R.drawable.ic_bilezik_40,
    )
    /**
     * tenth indexes this by (level − 1) / 10 clamped to 0..9, so levels 1–10 use the first image.
     */
    val kazma = intArrayOf(
        R.drawable.ic_kazma_01, R.drawable.ic_kazma_02, R.drawable.ic_kazma_03, R.drawable.ic_kazma_04, R.drawable.ic_kazma_05,
        R.drawable.ic_kazma_06, R.drawable.ic_kazma_07, R.drawable.ic_kazma_08, R.drawable.ic_kazma_09, R.drawable.ic_kazma_10,
    )
    /**
     * Same ten-step lookup as the pickaxe: level 55 gives index 5.
     */
    val canta = intArrayOf(
        R.drawable.ic_canta_01, R.drawable.ic_canta_02, R.drawable.ic_canta_03, R.drawable.ic_canta_04, R.drawable.ic_canta_05,
        R.drawable.ic_canta_06, R.drawable.ic_canta_07, R.drawable.ic_canta_08, R.drawable.ic_canta_09, R.drawable.ic_canta_10,
    )
}

// Silah türleri katalog sırasıyla: Kılıç, Uzun Kılıç, Balta, Çift Balta, Hançer.
private val Weapons = listOf(ItemArt.sw, ItemArt.lsw, ItemArt.ax, ItemArt.dx, ItemArt.dg)
// Zırh, kask ve ayakkabı: beşer dizi × 20 = 100 çizim, seviye 1..100 sırasıyla.
private val Armors = listOf(ItemArt.plz, ItemArt.alz, ItemArt.gog, ItemArt.der, ItemArt.yel)
/**
 * hundred reads sets[i / 20][i % 20] for i up to 99, so each of these lists needs five sets of at
 * least 20 images.
 */
private val Helmets = listOf(ItemArt.ksd, ItemArt.ksm, ItemArt.ksc, ItemArt.ksf, ItemArt.he)
/**
 * Boots use the same hundred lookup: level 1 is set 0, image 0.
 */
private val Boots = listOf(ItemArt.ayd, ItemArt.ayc, ItemArt.ayz, ItemArt.ayy, ItemArt.aya)

/**
 * Level 47 gives i = 46, so set 2, image 6. Level 0 or below clamps to i = 0, and level 150 clamps
 * to 99, the last image of set 4.
 */
private fun hundred(sets: List<IntArray>, lvl: Int): Int { val i = (lvl - 1).coerceIn(0, 99); return sets[i / 20][i % 20] }
/**
 * Level 23 gives (22) / 10 = 2, the third image. Level 0 gives −1 / 10 = 0 under Kotlin's
 * truncating division, and level 150 gives 14, clamped to 9.
 */
private fun tenth(a: IntArray, lvl: Int) = a[((lvl - 1) / 10).coerceIn(0, 9)]

/** Seviyesi her 2,5 seviyede bir kademe atlayan takılar (kemer, küpe, bilezik, kolye). */
val levelPackSlots = setOf("Belt", "Earring", "Bracelet", "Necklace")

/** Takı kademesi 0..39: kademe k, k*5/2+1 .. (k+1)*5/2 seviyelerini kapsar. */
fun packTierForLevel(lvl: Int): Int = ((lvl * 2 - 1) / 5).coerceIn(0, 39)

/**
 * Armor, helmet and boot art all share the hundred lookup and differ only in the set list passed
 * in.
 */
fun armorIconForLevel(lvl: Int): Int = hundred(Armors, lvl)
fun helmetIconForLevel(lvl: Int): Int = hundred(Helmets, lvl)
fun bootIconForLevel(lvl: Int): Int = hundred(Boots, lvl)
fun pickaxeIconForLevel(lvl: Int): Int = tenth(LevelArt.kazma, lvl)
fun bagIconForLevel(lvl: Int): Int = tenth(LevelArt.canta, lvl)
/**
 * Level 6 gives (12 − 1) / 5 = 2, so a necklace at level 6 uses ic_kolye_03. Level 1 gives tier 0,
 * and level 100 gives 199 / 5 = 39, the last tier.
 */
fun packIconForLevel(slot: String, lvl: Int): Int = when (slot) {
    "Earring" -> LevelArt.kupe; "Bracelet" -> LevelArt.bilezik; "Necklace" -> LevelArt.kolye; else -> LevelArt.kemer
}[packTierForLevel(lvl)]

/** Silah türü [type] için kademe [tier] (0..19, her kademe 5 seviye) çizimi; diğer slotlar seviye çizimini kullanır. */
fun itemIconAt(slot: String, type: Int, tier: Int): Int =
    if (slot == "Weapon") Weapons[type.coerceIn(0, Weapons.size - 1)][tier.coerceIn(0, 19)] else slotIcon(slot, tier * 5 + 1)

/**
 * For non-weapon slots itemIconAt turns a tier back into its first level: tier 3 becomes level 16.
 * "Weapon" and unknown slots fall to the generic weapon icon here.
 */
private fun slotIcon(slot: String, lvl: Int): Int = when (slot) {
    "Armor" -> armorIconForLevel(lvl); "Helmet" -> helmetIconForLevel(lvl); "Boots" -> bootIconForLevel(lvl)
    "Pickaxe" -> pickaxeIconForLevel(lvl); "Bag" -> bagIconForLevel(lvl)
    in levelPackSlots -> packIconForLevel(slot, lvl)
    else -> R.drawable.ic_weapon
}

/** Eşyanın çizimi: silahta tür (variant) ve kademe, diğerlerinde seviye. */
fun itemIcon(i: Item): Int = if (i.slot == "Weapon") itemIconAt(i.slot, i.variant, (i.level - 1) / 5) else slotIcon(i.slot, i.level)

/** Malzeme simgesi. */
fun matIcon(key: String): Int = when (key) {
    "Metal" -> R.drawable.art_mat_metal; "Wood" -> R.drawable.art_mat_wood; "Leather" -> R.drawable.art_mat_leather
    "Gem" -> R.drawable.art_mat_gem; "Diamond" -> R.drawable.art_mat_diamond; "Dust" -> R.drawable.art_mat_dust
    "Bronze" -> R.drawable.art_mat_bronze; "Silver" -> R.drawable.art_mat_silver
    else -> R.drawable.ic_material
}

/** Kasa türünün simgesi. */
fun crateIcon(kind: String): Int = when (kind) {
    "Rare" -> R.drawable.crate_rare; "MapSpecific" -> R.drawable.crate_mapspecific; "Boss" -> R.drawable.crate_boss
    "CraftMaterial" -> R.drawable.crate_craft; "ChargeShard" -> R.drawable.crate_shard
    else -> R.drawable.crate_common
}

/**
 * Unknown rarity keys are shown as the raw key.
 */
fun rarityName(r: String): String = when (r) {
    "Common" -> "Sıradan"; "Rare" -> "Nadir"; "MapSpecific" -> "Haritaya özel"; "Craft" -> "Üretim"; else -> r
}

/**
 * Any unmatched key, "Common" included, takes C.Common; qualityBg derives its cell background from
 * this color.
 */
fun rarityColor(r: String): Color = when (r) {
    "Rare" -> C.rare; "MapSpecific" -> C.mapItem; "Craft" -> C.craft; else -> C.Common
}

/** Nadirliğe göre koyu hücre zemini. */
fun qualityBg(r: String): Color = rarityColor(r).copy(alpha = 0.25f)

/** Slot anahtarının Türkçe adı. */
fun slotTr(slot: String): String = when (slot) {
    "Weapon" -> "Silah"; "Armor" -> "Zırh"; "Helmet" -> "Kask"; "Boots" -> "Ayakkabı"; "Belt" -> "Kemer"
    "Earring" -> "Küpe"; "Bracelet" -> "Bilezik"; "Necklace" -> "Kolye"; "Pickaxe" -> "Kazma"; "Bag" -> "Çanta"
    else -> slot
}

/** Demircide üretilebilen (depoya konabilen) eşya slotları. */
fun isCraftable(slot: String): Boolean = slot in setOf("Weapon", "Armor", "Helmet", "Boots") || slot in levelPackSlots

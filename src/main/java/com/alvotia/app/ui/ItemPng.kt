/*
 * Maps each of seven equipment types to a fixed IntArray of drawable resource ids, one icon per
 * tier from 1 to 10. The object holds no logic: callers pick the array for a type and index it by
 * tier, so every array keeps the same length and ascending tier order.
 */
package com.alvotia.app.ui

import com.alvotia.app.R

/**
 * Eşya ikonlarının drawable id'leri: ii_{tür}_{tier} dosyaları, tier sırasıyla (1..10).
 */
object ItemPng {
    /**
     * Index equals tier minus one, so tier 1 reads index 0 and tier 10 reads index 9, while tier 0
     * or 11 throws ArrayIndexOutOfBoundsException.
     */
    val armor = intArrayOf(R.drawable.ii_armor_1, R.drawable.ii_armor_2, R.drawable.ii_armor_3, R.drawable.ii_armor_4, R.drawable.ii_armor_5, R.drawable.ii_armor_6, R.drawable.ii_armor_7, R.drawable.ii_armor_8, R.drawable.ii_armor_9, R.drawable.ii_armor_10)
    val helmet = intArrayOf(R.drawable.ii_helmet_1, R.drawable.ii_helmet_2, R.drawable.ii_helmet_3, R.drawable.ii_helmet_4, R.drawable.ii_helmet_5, R.drawable.ii_helmet_6, R.drawable.ii_helmet_7, R.drawable.ii_helmet_8, R.drawable.ii_helmet_9, R.drawable.ii_helmet_10)
    val boots = intArrayOf(R.drawable.ii_boots_1, R.drawable.ii_boots_2, R.drawable.ii_boots_3, R.drawable.ii_boots_4, R.drawable.ii_boots_5, R.drawable.ii_boots_6, R.drawable.ii_boots_7, R.drawable.ii_boots_8, R.drawable.ii_boots_9, R.drawable.ii_boots_10)
    val belt = intArrayOf(R.drawable.ii_belt_1, R.drawable.ii_belt_2, R.drawable.ii_belt_3, R.drawable.ii_belt_4, R.drawable.ii_belt_5, R.drawable.ii_belt_6, R.drawable.ii_belt_7, R.drawable.ii_belt_8, R.drawable.ii_belt_9, R.drawable.ii_belt_10)
    val necklace = intArrayOf(R.drawable.ii_necklace_1, R.drawable.ii_necklace_2, R.drawable.ii_necklace_3, R.drawable.ii_necklace_4, R.drawable.ii_necklace_5, R.drawable.ii_necklace_6, R.drawable.ii_necklace_7, R.drawable.ii_necklace_8, R.drawable.ii_necklace_9, R.drawable.ii_necklace_10)
    val earring = intArrayOf(R.drawable.ii_earring_1, R.drawable.ii_earring_2, R.drawable.ii_earring_3, R.drawable.ii_earring_4, R.drawable.ii_earring_5, R.drawable.ii_earring_6, R.drawable.ii_earring_7, R.drawable.ii_earring_8, R.drawable.ii_earring_9, R.drawable.ii_earring_10)
    /**
     * Like the arrays above, the position follows the number in the drawable name, so index 4
     * holds ii_bracelet_5.
     */
    val bracelet = intArrayOf(R.drawable.ii_bracelet_1, R.drawable.ii_bracelet_2, R.drawable.ii_bracelet_3, R.drawable.ii_bracelet_4, R.drawable.ii_bracelet_5, R.drawable.ii_bracelet_6, R.drawable.ii_bracelet_7, R.drawable.ii_bracelet_8, R.drawable.ii_bracelet_9, R.drawable.ii_bracelet_10)

}

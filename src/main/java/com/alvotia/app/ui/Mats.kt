/*
 * Gives the eight material keys Turkish display names and turns a Mats value into a one-line
 * summary of its positive amounts.
 */
package com.alvotia.app.ui

import com.alvotia.app.data.Mats

/**
 * Sets both which materials matsText reads and their order, so a key left out here never shows in
 * the summary.
 */
private val MAT_KEYS = listOf("Metal", "Wood", "Leather", "Gem", "Diamond", "Dust", "Bronze", "Silver")

/** Malzeme anahtarının Türkçe adı; bilinmeyen anahtar olduğu gibi döner. */
fun matName(key: String): String = when (key) {
    "Metal" -> "Metal"; "Wood" -> "Tahta"; "Leather" -> "Deri"; "Gem" -> "Mücevher"
    "Diamond" -> "Elmas"; "Dust" -> "Toz"; "Bronze" -> "Bronz"; "Silver" -> "Gümüş"
    else -> key
}

/** Sıfır olmayan malzemeler: "+3 Metal, +1 Deri". */
fun matsText(m: Mats): String = MAT_KEYS.filter { m.get(it) > 0 }.joinToString(", ") { "+${m.get(it)} ${matName(it)}" }

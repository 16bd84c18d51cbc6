/*
 * Holds one arena opponent's stats, rating, odds and win rewards as a serializable value.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills absent keys; for example, a missing rating becomes
 * 1000.
 */
@Serializable
data class ArenaOpponent(
    val id: String = "",
    val name: String = "",
    val title: String? = null,
    val level: Int = 1,
    val power: Int = 0,
    val rating: Int = 1000,
    val winChance: Double = 0.0,
    val danger: String = "safe",
    val pointsIfWin: Int = 0,
    val goldIfWin: Long = 0L,
    val npc: Boolean = false
)

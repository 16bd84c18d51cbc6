package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** One resolved duel within a battle. */
@Serializable data class WarDuelRow(
    val a: Int = 0, val b: Int = 0,
    val winner: String = "A",        // "A" or "B"
    val aHpAfterPct: Int = 0, val bHpAfterPct: Int = 0, val rounds: Int = 0,
    val aAttacked: Boolean = true    // false ⇒ B initiated this duel
)

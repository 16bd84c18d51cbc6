/*
 * Serializable result record: mode, winner label, win counts, and rows for sides a, b and duels.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take these defaults: mode 1, "draw", zero wins, empty lists.
 */
@Serializable
data class WarResult(
    val mode: Int = 1,
    val winner: String = "draw",
    val aWins: Int = 0,
    val bWins: Int = 0,
    val a: List<WarFighterRow> = emptyList(),
    val b: List<WarFighterRow> = emptyList(),
    val duels: List<WarDuelRow> = emptyList()
)

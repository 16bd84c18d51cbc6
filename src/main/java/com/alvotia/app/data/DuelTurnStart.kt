/*
 * Serializable turn setup: nested integer rounds, a time limit in seconds, a game kind and the
 * duel row.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DuelTurnStart(
    val rounds: List<List<Int>> = emptyList(),
    val maxSeconds: Int = 300,
    val gameKind: String = "memory",
    val duel: DuelRow = DuelRow(),
)

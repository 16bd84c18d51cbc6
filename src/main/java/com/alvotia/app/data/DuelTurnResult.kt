/*
 * Serializable outcome of one duel turn; every field has a default, so decoding tolerates missing
 * keys.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DuelTurnResult(
    val accuracy: Double = 0.0,
    val damage: Int = 0,
    val cheat: Boolean = false,
    val finished: Boolean = false,
    val duel: DuelRow = DuelRow(),
)

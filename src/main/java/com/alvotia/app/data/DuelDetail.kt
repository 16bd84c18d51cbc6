/*
 * Pairs a duel row with its turn logs; missing fields decode to defaults.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DuelDetail(
    val duel: DuelRow = DuelRow(),
    val turns: List<DuelTurnLog> = emptyList(),
)

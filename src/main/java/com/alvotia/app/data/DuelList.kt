/*
 * Groups duel rows into four lists alongside win, loss, stake and alert totals.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * The defaults let any field missing from the input decode as an empty list or zero.
 */
@Serializable
data class DuelList(
    val incoming: List<DuelRow> = emptyList(),
    val outgoing: List<DuelRow> = emptyList(),
    val active: List<DuelRow> = emptyList(),
    val recent: List<DuelRow> = emptyList(),
    val wins: Int = 0,
    val losses: Int = 0,
    val maxStake: Long = 0,
    val alerts: Int = 0,
)

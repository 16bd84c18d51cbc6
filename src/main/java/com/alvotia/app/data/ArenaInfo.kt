/*
 * Carries arena state as one serializable value; any field missing from decoded input takes its
 * default.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * A fresh record starts with zero energy of five, rating 1000, rank 1 and empty lists.
 */
@Serializable
data class ArenaInfo(
    val energy: Int = 0,
    val maxEnergy: Int = 5,
    val resetsInSeconds: Int = 0,
    val rating: Int = 1000,
    val wins: Int = 0,
    val losses: Int = 0,
    val rank: Int = 1,
    val opponents: List<ArenaOpponent> = emptyList(),
    val recent: List<ArenaRecent> = emptyList(),
    val fee: Long = 0,
)

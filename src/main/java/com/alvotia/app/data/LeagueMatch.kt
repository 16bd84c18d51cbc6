/*
 * Holds one league match between two named sides with their hit points, status, optional winner
 * and turn flags.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any key.
 */
@Serializable
data class LeagueMatch(
    val duelId: String = "",
    val round: Int = 0,
    val aName: String = "",
    val bName: String = "",
    val aHp: Int = 0,
    val bHp: Int = 0,
    val status: String = "",
    val winnerId: String? = null,
    val mine: Boolean = false,
    val myTurn: Boolean = false,
    val turnStarted: Boolean = false,
)

/*
 * Serializable league snapshot; lists default to empty and current stays null when the input gives
 * no tournament.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LeagueInfo(
    val band: Int = 0,
    val bandName: String = "",
    val tiers: List<LeagueTier> = emptyList(),
    val lobbies: List<LeagueLobby> = emptyList(),
    val current: LeagueTournament? = null,
    val wins: Int = 0,
)

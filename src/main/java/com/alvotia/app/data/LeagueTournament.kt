/*
 * Serializable record of one league tournament's state: lobby, money, round and winner fields plus
 * its entry rows and matches.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * All properties have defaults, so decoding fills absent keys rather than failing.
 */
@Serializable
data class LeagueTournament(
    val id: String = "",
    val size: Int = 4,
    val tier: Int = 0,
    val tierName: String = "",
    val entry: Long = 0,
    val pot: Long = 0,
    val status: String = "",
    val round: Int = 0,
    val rounds: Int = 2,
    val joined: Int = 0,
    val createdAt: String = "",
    val lobbyExpiresAt: String = "",
    val winnerId: String? = null,
    val winnerName: String? = null,
    val winnerGets: Long = 0,
    val entries: List<LeagueEntryRow> = emptyList(),
    val matches: List<LeagueMatch> = emptyList()
)

/*
 * Holds one duel between a challenger and an opponent as a kotlinx serializable record, with a
 * default for every field, so a payload that lacks some keys still decodes.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Timestamps are kept as strings, and acceptedAt, endsAt, winnerId and tournamentId are nullable,
 * so a missing value decodes to null; gameKind falls back to memory, and both max HP fields fall
 * back to 1.
 */
@Serializable
data class DuelRow(
    val id: String = "",
    val challengerId: String = "",
    val challengerName: String = "",
    val opponentId: String = "",
    val opponentName: String = "",
    val status: String = "",
    val stake: Long = 0,
    val equalized: Boolean = false,
    val createdAt: String = "",
    val inviteExpiresAt: String = "",
    val acceptedAt: String? = null,
    val endsAt: String? = null,
    val challengerHp: Int = 0,
    val challengerMaxHp: Int = 1,
    val opponentHp: Int = 0,
    val opponentMaxHp: Int = 1,
    val turnNo: Int = 0,
    val turnCharacterId: String = "",
    val iAmChallenger: Boolean = false,
    val myTurn: Boolean = false,
    val turnStarted: Boolean = false,
    val winnerId: String? = null,
    val endReason: String = "",
    val gameKind: String = "memory",
    val winnerGets: Long = 0,
    val tournamentId: String? = null,
    val round: Int = 0
)

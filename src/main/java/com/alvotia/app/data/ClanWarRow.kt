/*
 * Holds one clan war record as a kotlinx serializable value, and every property has a default, so
 * decoding still works when keys are missing from the input.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Only resolvedAt and winnerClanId are nullable, defaulting to null rather than empty text.
 */
@Serializable data class ClanWarRow(
    val id: String = "",
    val challengerId: String = "",
    val challengerName: String = "",
    val challengerIcon: Int = 0,
    val targetId: String = "",
    val targetName: String = "",
    val targetIcon: Int = 0,
    val mode: Int = 1,
    val stake: Long = 0,
    val status: String = "",
    val createdAt: String = "",
    val resolvedAt: String? = null,
    val winnerClanId: String? = null,
    val mine: Boolean = false,
    val aWins: Int = 0,
    val bWins: Int = 0,
    val size: Int = 5,
)

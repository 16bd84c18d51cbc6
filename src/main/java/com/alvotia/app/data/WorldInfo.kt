/*
 * Holds one world's status and player counts, plus the current player's optional level and name,
 * for kotlinx.serialization.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing keys; myLevel and myName stay null
 * unless present.
 */
@Serializable
data class WorldInfo(
    val id: Int = 1,
    val name: String = "S1",
    val status: String = "Open",
    val acceptsNewPlayers: Boolean = true,
    val opensAt: String = "",
    val activePlayers: Int = 0,
    val crowd: String = "Sakin",
    val myLevel: Int? = null,
    val myName: String? = null
)

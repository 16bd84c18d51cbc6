package com.alvotia.app.data

import kotlinx.serialization.Serializable

// All fields have defaults, so keys missing from the payload decode to those defaults.
@Serializable data class ArenaRecent(
    val name: String = "", val won: Boolean = false,
    val ratingDelta: Int = 0, val at: String = "",
    val incoming: Boolean = true,
    val opponentId: String? = null, val rematchSecondsLeft: Int = 0,
)

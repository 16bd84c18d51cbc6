/*
 * Serializable raid participant; missing fields decode to blank strings, level 1, and zeros.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RaidFighter(
    val id: String = "",
    val name: String = "",
    val level: Int = 1,
    val avatarId: Int = 0,
    val maxHp: Int = 0
)

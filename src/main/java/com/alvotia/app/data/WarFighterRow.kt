/*
 * Defines a serializable fighter record whose fields fall back to defaults when absent from input.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Level defaults to 1, the other numbers to 0, and id and name to empty strings.
 */
@Serializable
data class WarFighterRow(
    val id: String = "",
    val name: String = "",
    val level: Int = 1,
    val avatarId: Int = 0,
    val power: Int = 0,
    val maxHealth: Int = 0,
)

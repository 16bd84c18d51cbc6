package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * One ranked row of the damage table.
 */
@Serializable
data class DamageRow(
    val rank: Int = 0,
    val id: String = "",
    val name: String = "",
    val level: Int = 1,
    val avatarId: Int = 0,
    val damage: Long = 0,
    val sharePct: Double = 0.0,
    val entries: Int = 0,
    val mine: Boolean = false,
)

/*
 * Holds one boss entry as an immutable, serializable record that combines the boss's stats, map
 * and unlock state, reward and fee, the player's own combat figures, and scout pricing.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each one as optional when decoding
 * and fills in any field that is absent; for example, a missing clearSeconds becomes 7200.
 */
@Serializable
data class BossInfo(
    val id: Int = 0, val name: String = "", val level: Int = 1, val mapId: Int = 0, val mapName: String = "",
    val hp: Int = 0, val attack: Int = 0, val winChance: Double = 0.0,
    val danger: String = "safe", val firstWinDone: Boolean = false,
    val wins: Int = 0, val reward: String = "", val fee: Long = 0,
    val unlocked: Boolean = true, val requiredPower: Int = 0,
    val yourPower: Int = 0, val yourAttack: Int = 0, val yourArmor: Int = 0, val yourHealth: Int = 0,
    val emptySlots: List<String> = emptyList(),
    val mapCleared: Boolean = true,
    val clearSeconds: Int = 7200,
    val scoutActive: Boolean = false,
    val scoutPrice: Long = 30,
)

/*
 * Holds one boss fight's outcome as a serializable record: result, rounds, both sides' hit points,
 * damage, potions used, events, rewards and remaining energy.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills in that value for any field missing
 * from the input.
 */
@Serializable
data class BossFight(
    val requestId: String = "",
    val bossId: Int = 0,
    val bossName: String = "",
    val bossLevel: Int = 1,
    val won: Boolean = false,
    val rounds: Int = 0,
    val playerMaxHp: Int = 1,
    val playerStartHp: Int = 0,
    val playerEndHp: Int = 0,
    val bossMaxHp: Int = 1,
    val damageDealt: Int = 0,
    val damageTaken: Int = 0,
    val potsUsed: Int = 0,
    val events: List<BossEvent> = emptyList(),
    val rewards: BossReward = BossReward(),
    val energyLeft: Int = 0,
    val maxEnergy: Int = 5,
    val playerName: String = "Kahraman"
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * A world-map tile, plus projected combat stats.
 */
@Serializable
data class MapInfo(
    val id: Int = 0,
    val name: String = "",
    val requiredLevel: Int = 1,
    val monsterCount: Int = 10,
    val monsterPower: Int = 0,
    val xpPerWin: Int = 0,
    val goldPerWin: Int = 0,
    val unlocked: Boolean = true,
    val winChance: Double = 0.0,
    val healthLossPerBattle: Int = 0,
    val monsters: List<String> = emptyList(),
    val recommendedLevel: Int = 0,
    val danger: String = "safe",
    val estKills2h: Int = 0,
    val estSurviveSeconds: Int = 0,
    val estHitsPerKill: Double = 0.0,
    val requiredPower: Int = 0,
    val yourPower: Int = 0,
    val yourAttack: Int = 0,
    val yourArmor: Int = 0,
    val yourHealth: Int = 0,
    val emptySlots: List<String> = emptyList(),
    val estXp2h: Int = 0,
    val estGold2h: Long = 0,
    val estCrates2h: Double = 0.0,
    val estRareCrates2h: Double = 0.0,
    val estLegendCrates2h: Double = 0.0,
    // Integer percent XP multiplier for this tile.
    val xpFactorPct: Int = 100,
    val bossOrb: Int = 0,
    val mineOrb: Int = -1,
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** AFK-expedition summary. All fields default, wire field names match. */
@Serializable
data class AfkReport(
    val id: String = "",
    val mapId: Int = 0, val mapName: String = "",
    val active: Boolean = false, val endReason: String = "",
    val secondsLeft: Int = 0, val nextBattleInSeconds: Int = 0,
    val battles: Int = 0, val rounds: Int = 0, val wins: Int = 0, val losses: Int = 0,
    val xpGained: Long = 0, val goldGained: Long = 0,
    val levelsGained: Int = 0, val potsUsed: Int = 0,
    val drops: Drops = Drops(),
    val healthStart: Int = 0, val healthEnd: Int = 0,
    val budgetSeconds: Int = 0,
    val kills: List<Kill> = emptyList(),
    val lastFight: List<String> = emptyList(),
    val damageDealt: Long = 0, val damageTaken: Long = 0,
    val crits: Int = 0,
    val blocks: Int = 0,
    val hitsPerKill: Double = 0.0,
    val timeUsedSeconds: Int = 0,
    val endedAt: String? = null,
    val kind: Int = 0,
    val mineName: String? = null,
    val ore: Mats = Mats(), val stolen: Mats = Mats(), val goldStolen: Long = 0,
    val raids: Int = 0, val raidsWon: Int = 0, val oreLost: Int = 0,
    val veinsGold: Int = 0, val veinsOre: Int = 0, val veinsRare: Int = 0,
    val discoveredMineId: Int = 0, val discoveredMineName: String? = null,
    val encounterBossId: Int = 0, val encounterBossName: String? = null, val encounterWon: Boolean = false,
    val encounterFirst: Boolean = false,
    val adExtended: Boolean = false,
    val adShortened: Boolean = false,
    val bossFights: Int = 0,
    val bossKills: Int = 0,
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Profile detail fields: achievements, records and mine stats. Every field defaults to zero. */
@Serializable
data class ProfileDetail(
    val achievementsDone: Int = 0,
    val achievementsTotal: Int = 0,
    val afkWins: Long = 0,
    val afkLosses: Long = 0,
    val bossWins: Long = 0,
    val arenaFights: Long = 0,
    val crates: Long = 0,
    val rareDrops: Long = 0,
    val mapSeconds: Long = 0,
    val mineSeconds: Long = 0,
    val salvaged: Long = 0,
    val oreTotal: Long = 0,
    val veins: Long = 0,
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Information about the clan raid boss
 * + damage table + when it resets.
 */
@Serializable
data class ClanBossInfo(
    val name: String = "",
    val level: Int = 1,
    val hpPct: Double = 100.0,
    val defeated: Int = 0,
    val raidedToday: Boolean = false,
    val canRaid: Boolean = false,
    val maxFighters: Int = 5,
    val maxHp: Long = 0,
    val reward: String = "",
    /** The clan's recent raids. */
    val recent: List<ClanBossRaidBrief> = emptyList(),
    /** Participants' damage table. */
    val table: List<DamageRow> = emptyList(),
    /** Until reset, in seconds. */
    val resetsInSeconds: Int = 0
)

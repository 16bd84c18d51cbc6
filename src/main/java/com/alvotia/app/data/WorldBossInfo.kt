package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** The server-wide world boss banner + your standing. */
@Serializable
data class WorldBossInfo(
    val name: String = "",
    val level: Int = 1,
    val week: String = "",
    val maxHp: Long = 0,
    val hp: Long = 0,
    val hpPct: Double = 100.0,
    val status: String = "Active",
    val endsInSeconds: Int = 0,
    val myDamage: Long = 0,
    val myEntries: Int = 0,
    val canEnter: Boolean = false,
    val nextEntryInSeconds: Int = 0,
    val participants: Int = 0,
    val table: List<DamageRow> = emptyList(),
    val me: DamageRow? = null,
    val reward: String = "",
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Краткая запись рейда клан-босса. */
@Serializable
data class ClanBossRaidBrief(
    val id: String = "",
    val day: String = "",
    val at: String = "",
    val damagePct: Double = 0.0,
    val defeated: Boolean = false,
    val fighters: List<String> = emptyList(), // участники рейда
)

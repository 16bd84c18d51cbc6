package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Short record of a clan boss raid. */
@Serializable
data class ClanBossRaidBrief(
    val id: String = "",
    val day: String = "",
    val at: String = "",
    val damagePct: Double = 0.0,
    val defeated: Boolean = false,
    val fighters: List<String> = emptyList(), // raid participants
)

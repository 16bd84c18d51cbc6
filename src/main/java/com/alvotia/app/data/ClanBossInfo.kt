package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Информация о рейд-боссе клана
 * + таблица урона + когда сброс.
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
    /** Последние рейды клана. */
    val recent: List<ClanBossRaidBrief> = emptyList(),
    /** Таблица урона участников. */
    val table: List<DamageRow> = emptyList(),
    /** До сброса, сек. */
    val resetsInSeconds: Int = 0
)

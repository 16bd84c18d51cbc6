package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * A boss raid with its fighters, recorded frames and text.
 */
@Serializable
data class BossRaid(
    val id: String = "",
    val bossName: String = "",
    val bossLevel: Int = 1,
    val bossMaxHp: Long = 0L,
    /** Boss-HP % at raid start / end. */
    val startPct: Double = 100.0,
    val endPct: Double = 100.0,
    val damagePct: Double = 0.0,
    val defeated: Boolean = false,
    val rounds: Int = 0,
    val allDead: Boolean = false,
    val fighters: List<RaidFighter> = emptyList(),
    /** Per-fighter percentages, aligned to [fighters]. */
    val fighterPct: List<Double> = emptyList(),
    val frames: List<RaidFrame> = emptyList(),
    val text: String = ""
)

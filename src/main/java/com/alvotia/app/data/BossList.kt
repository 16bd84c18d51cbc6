/*
 * Serializable snapshot of available bosses, energy against its cap, and a reset countdown in
 * seconds.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BossList(
    val bosses: List<BossInfo> = emptyList(),
    val energy: Int = 0,
    val maxEnergy: Int = 5,
    val resetsInSeconds: Int = 0,
)

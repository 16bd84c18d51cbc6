/*
 * Holds the counts, skipped entries and totals from a dismantle as one kotlinx-serializable value.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills absent keys with zero, an empty list or null.
 */
@Serializable
data class DismantleResult(
    val dismantled: Int = 0,
    val particles: Int = 0,
    val chargeShards: Int = 0,
    val skipped: List<Skipped> = emptyList(),
    val totalParticles: Int = 0,
    val totalChargeShards: Int = 0,
    val materials: Mats? = null,
    val materialsLost: Int = 0,
)

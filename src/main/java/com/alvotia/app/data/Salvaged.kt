package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Salvage result: amounts gained, running totals, recovered materials and the count of materials lost. */
@Serializable
data class Salvaged(
    val particles: Int = 0, val chargeShards: Int = 0, val totalParticles: Int = 0, val totalChargeShards: Int = 0,
    val materials: Mats? = null, val materialsLost: Int = 0,
)

/*
 * Holds a price summary: chart points, optional aggregate prices, a sample count and band counts.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field.
 */
@Serializable
data class PriceChart(
    val points: List<PricePoint> = emptyList(),
    val average: Long? = null,
    val low: Long? = null,
    val high: Long? = null,
    val samples: Int = 0,
    val lastSale: Long? = null,
    val avg7: Long? = null,
    val cheapest: Long? = null,
    val bands: List<BandCount> = emptyList(),
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Market price hint: average price, number of underlying values and source.
 */
@Serializable
data class PriceHint(
    val average: Long? = null,   // null = no average available
    val samples: Int = 0,        // number of values in the average
    val source: String = "none", // source of the hint, "none" = none
)

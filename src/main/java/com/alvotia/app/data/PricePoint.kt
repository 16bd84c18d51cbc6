package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** A daily price data point: the average price on one day. */
@Serializable
data class PricePoint(
    val day: String = "",      // day of the data point
    val average: Long = 0,     // average price
    val count: Int = 0,        // basis of the average
)

/*
 * Serializable pair of an hour count and a multiplier; absent fields decode as 0 and 1.0.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AuctionFee(
    val hours: Int = 0,
    val mult: Double = 1.0
)

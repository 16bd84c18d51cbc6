package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys.
 */
@Serializable
data class TierInfo(
    val threshold: Long = 0,
    /** Whether the threshold was reached (separate from claimed) */
    val reached: Boolean = false,
    val claimed: Boolean = false,
    val gold: Long = 0,

    val shards: Int = 0,
    val particles: Int = 0,
    val matKey: String? = null,
    val matAmount: Int = 0,
)

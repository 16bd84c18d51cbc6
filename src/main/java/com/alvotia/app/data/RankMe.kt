/*
 * Serializable pair of a rank and a Long value, both defaulting to zero when missing from decoded
 * input.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RankMe(
    val rank: Int = 0,
    val value: Long = 0,
)

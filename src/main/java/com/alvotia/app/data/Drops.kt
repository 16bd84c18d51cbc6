/*
 * Five integer counts, serializable, each defaulting to zero when missing from decoded input.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Drops(
    val common: Int = 0,
    val rare: Int = 0,
    val map: Int = 0,
    val material: Int = 0,
    val shard: Int = 0,
)

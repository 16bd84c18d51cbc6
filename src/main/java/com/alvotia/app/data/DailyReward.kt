/*
 * Holds one reward's gold, shards, diamonds and text as a serializable value.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates any missing key.
 */
@Serializable
data class DailyReward(
    val gold: Long = 0,
    val shards: Int = 0,
    val diamonds: Int = 0,
    val text: String = ""
)

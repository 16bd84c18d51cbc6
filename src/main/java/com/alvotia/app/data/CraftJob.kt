/*
 * Carries one job's state as an immutable value that kotlinx.serialization can encode and decode.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field yields that default instead
 * of failing.
 */
@Serializable
data class CraftJob(
    val id: String = "",
    val slot: String = "",
    val slotName: String = "",
    val level: Int = 1,
    val secondsLeft: Int = 0,
    val ready: Boolean = false,
    val diamond: Boolean = false,
    val dust: Boolean = false,
    val craftMat: Boolean = false,
    val totalSeconds: Int = 0,
    val adBoosted: Boolean = false
)

/*
 * Serializable claim outcome whose fields default to zero, null or Mats().
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Keys absent when decoding take these defaults.
 */
@Serializable
data class ClaimResult(
    val tiers: Int = 0,
    val gold: Long = 0,
    val shards: Int = 0,
    val particles: Int = 0,
    val materials: Mats = Mats(),
    val newTitle: String? = null,
)

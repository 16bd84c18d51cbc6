/*
 * Holds one serializable snapshot of ad and reward counters, expiry seconds, usage flags and
 * prices.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a key still decodes: bossEnergyLeft becomes 2,
 * the rest zero, false, empty or null.
 */
@Serializable
data class AdsInfo(
    val tgTotal: Int = 0,
    val tgToday: Int = 0,
    val tgPrev: Int = 0,
    val adsToday: Int = 0,
    val adsLeft: Int = 0,
    val prevExpiresInSeconds: Int = 0,
    val todayExpiresInSeconds: Int = 0,
    val afkPlusUsed: Boolean = false,
    val afkMinusUsed: Boolean = false,
    val bossExtraUsed: Boolean = false,
    val bossExtraReady: Boolean = false,
    val prices: List<RewardPrice> = emptyList(),
    val note: String? = null,
    val bossEnergyLeft: Int = 2
)

/*
 * Holds the material and gold amounts of a craft as one serializable value, together with
 * affordability, level, timing, odds and premium figures.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills absent keys with zero, false, null, one or an
 * empty list.
 */
@Serializable
data class CraftCost(
    val metal: Int = 0, val wood: Int = 0, val leather: Int = 0,
    val gem: Int = 0, val diamond: Int = 0, val dust: Int = 0,
    val craftMat: Int = 0, val gold: Long = 0,
    val canAfford: Boolean = false, val reason: String? = null,
    val maxLevel: Int = 1, val craftMatLevels: List<Int> = emptyList(),
    val bronze: Int = 0, val silver: Int = 0, val quality: Int = 0,
    val seconds: Int = 0, val ahead: Int = 0,
    val oddsCommon: Int = 0, val oddsRare: Int = 0, val oddsLegend: Int = 0,
    val premiumCost: Int = 0
)

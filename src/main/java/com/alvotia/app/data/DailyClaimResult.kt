/*
 * Holds a claimed reward and daily state; missing fields decode to their defaults.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DailyClaimResult(
    val reward: DailyReward = DailyReward(),
    val daily: Daily = Daily()
)

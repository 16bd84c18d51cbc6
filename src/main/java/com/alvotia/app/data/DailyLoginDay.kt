/*
 * Serializable record of a day's number, reward, and claimed and today flags.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DailyLoginDay(
    val day: Int = 1,
    val reward: DailyReward = DailyReward(),
    val claimed: Boolean = false,
    val today: Boolean = false
)

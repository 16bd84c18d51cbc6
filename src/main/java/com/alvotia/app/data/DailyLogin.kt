/*
 * Streak state whose missing fields decode as streak 0, not claimable, next day 1 and no days.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DailyLogin(
    val streak: Int = 0,
    val claimable: Boolean = false,
    val nextDay: Int = 1,
    val days: List<DailyLoginDay> = emptyList()
)

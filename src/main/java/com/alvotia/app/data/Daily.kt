/*
 * Holds one serializable snapshot of daily login, quests, bonus, reset countdown, optional weekly
 * data and choice counts.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each one as optional when
 * decoding.
 */
@Serializable
data class Daily(
    val login: DailyLogin = DailyLogin(),
    val quests: List<DailyQuest> = emptyList(),
    val allDone: Boolean = false,
    val bonusClaimed: Boolean = false,
    val bonus: DailyReward = DailyReward(),
    val resetsInSeconds: Int = 0,
    val claimable: Int = 0,
    val weekly: Weekly? = null,
    val choicesLeft: Int = 0,
    val choiceLimit: Int = 3
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Weekly quest state.
 */
@Serializable
data class Weekly(
    val quests: List<DailyQuest> = emptyList(),
    val allDone: Boolean = false,
    val bonusClaimed: Boolean = false,
    val bonus: DailyReward = DailyReward(),
    val resetsInSeconds: Int = 0,
    val totalSeconds: Int = 7 * 24 * 60 * 60,
    val claimable: Int = 0,
    val choicesLeft: Int = 0,
    val choiceLimit: Int = 1,
)

/*
 * Immutable, serializable record of one daily quest's progress toward its target, its done and
 * claimed flags, and its reward.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any missing key with these values.
 */
@Serializable
data class DailyQuest(
    val slot: Int = 0,
    val title: String = "",
    val progress: Long = 0L,
    val target: Long = 1L,
    val unit: String = "",
    val done: Boolean = false,
    val claimed: Boolean = false,
    val reward: DailyReward = DailyReward(),
    val chosen: Boolean = true,
    val canChoose: Boolean = false
)

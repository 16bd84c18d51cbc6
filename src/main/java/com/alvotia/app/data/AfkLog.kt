package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Log of one AFK session. */
@Serializable
data class AfkLog(
    val mapName: String = "",
    val active: Boolean = false,
    val kind: Int = 0,
    val battles: Int = 0,
    val wins: Int = 0,
    val losses: Int = 0,
    val xpGained: Long = 0,
    val goldGained: Long = 0,
    val events: List<AfkEvent> = emptyList(),
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Краткая информация о клане.
 * Сериализуется через kotlinx.serialization.
 */
@Serializable
data class ClanBrief(
    val id: String = "",
    val name: String = "",
    val iconId: Int = 0,
    val description: String = "",
    val homeLevel: Int = 1,
    val members: Int = 0,
    val capacity: Int = 5,
    val points: Int = 0,
    val leaderName: String = ""
)

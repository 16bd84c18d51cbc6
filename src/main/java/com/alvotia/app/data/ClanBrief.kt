package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Short information about a clan.
 * Serialized with kotlinx.serialization.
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

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** One ranking row. me = the current user's own row. */
@Serializable
data class RankRow(
    val rank: Int = 0,
    val name: String = "",
    val title: String? = null,
    val level: Int = 1,
    val value: Long = 0,
    val medal: String? = null,
    val me: Boolean = false,
    val id: String? = null,
)

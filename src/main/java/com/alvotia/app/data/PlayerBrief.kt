package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Short profile of a player. */
@Serializable
data class PlayerBrief(
    val id: String = "",
    val name: String = "",
    val title: String? = null,
    val level: Int = 1,
    val online: Boolean = false,
    val relation: String = "none"
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** One row of the friends list. */
@Serializable
data class FriendEntry(
    val friendshipId: String = "",
    val playerId: String = "",       // the other player's id
    val name: String = "",
    val title: String? = null,
    val level: Int = 1,
    val online: Boolean = false,
    val lastSeenAt: String? = null,
    val unread: Int = 0
)

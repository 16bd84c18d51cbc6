/*
 * A serializable friend-request row; every field has a default, so absent fields fall back instead
 * of failing decoding.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestRow(
    val friendshipId: String = "",
    val playerId: String = "",
    val name: String = "",
    val title: String? = null,
    val level: Int = 1,
    val at: String = "",
)

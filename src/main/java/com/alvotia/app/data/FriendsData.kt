/*
 * A serializable grouping of friends with incoming and outgoing requests; each list defaults to
 * empty when absent.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendsData(
    val friends: List<FriendEntry> = emptyList(),
    val incoming: List<FriendRequestRow> = emptyList(),
    val outgoing: List<FriendRequestRow> = emptyList(),
)

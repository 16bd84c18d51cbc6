/*
 * Serializable request body with league size and tier; fields missing on decode become 4 and 0.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LeagueJoinBody(
    val size: Int = 4,
    val tier: Int = 0,
)

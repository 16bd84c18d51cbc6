/*
 * Serializable lobby state with size, tier and joined count; missing fields decode as 4, 0, 0.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LeagueLobby(
    val size: Int = 4,
    val tier: Int = 0,
    val joined: Int = 0,
)

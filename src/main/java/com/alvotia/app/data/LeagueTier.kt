/*
 * Serializable record of a tier number, name and entry value.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Fields absent from decoded input take the defaults below.
 */
@Serializable
data class LeagueTier(
    val tier: Int = 0,
    val name: String = "",
    val entry: Long = 0L,
)

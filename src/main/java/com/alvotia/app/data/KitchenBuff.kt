/*
 * Describes one kitchen buff as a serializable data record whose fields all have defaults.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take these defaults: canClaimToday becomes true and myUntil
 * null.
 */
@Serializable
data class KitchenBuff(
    val id: Int = 0,
    val name: String = "",
    val effect: String = "",
    val value: Int = 0,
    val cost: Long = 0,
    val kitchen: Int = 0,
    val depot: Int = 0,
    val myUntil: String? = null,
    val canClaimToday: Boolean = true
)

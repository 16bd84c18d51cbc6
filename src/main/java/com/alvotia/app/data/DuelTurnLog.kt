/*
 * Serializable turn record; every field has a default, so absent keys still decode.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DuelTurnLog(
    val turnNo: Int = 0,
    val name: String = "",
    val accuracy: Double = 0.0,
    val damage: Int = 0,
    val at: String? = null,
)

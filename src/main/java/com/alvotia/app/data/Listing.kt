/*
 * Holds one listing's fields as a plain kotlinx-serializable value.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any key: quantity falls back
 * to 1, others to zero, empty or null.
 */
@Serializable
data class Listing(
    val id: String = "",
    val kind: String = "",
    val quantity: Int = 1,
    val price: Long = 0,
    val sellerReceives: Long = 0,
    val status: String = "",
    val sellerName: String = "",
    val mine: Boolean = false,
    val item: Item? = null,
    val powerDelta: Int? = null,
    val expiresAt: String? = null,
    val secondsLeft: Int = 0,
    val material: String? = null,
    val sellerTitle: String? = null,
)

/*
 * Describes one store product as a serializable data record.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input with missing keys.
 */
@Serializable
data class StoreProductRow(
    val key: String = "",
    val name: String = "",
    val desc: String = "",
    val category: String = "",
    val price: Long = 0,
    val owned: Int = 0,
    val days: Int = 0,
    val hours: Int = 0,
)

/*
 * Serializable store snapshot; each field has a default, so absent keys decode to zero, empty,
 * false or null.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class StoreInfo(
    val credits: Long = 0,
    val products: List<StoreProductRow> = emptyList(),
    val subs: List<PremiumSubRow> = emptyList(),
    val adFree: Boolean = false,
    val note: String? = null,
)

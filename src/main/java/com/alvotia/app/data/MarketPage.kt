/*
 * Serializable page of listings with paging counters; absent fields decode as an empty page 0 of
 * 1.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MarketPage(
    val listings: List<Listing> = emptyList(),
    val page: Int = 0,
    val pages: Int = 1,
    val total: Int = 0,
)

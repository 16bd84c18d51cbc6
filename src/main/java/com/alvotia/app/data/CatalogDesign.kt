package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Catalog entry for a design.
 * listings and cheapest hold three entries each; a cheapest entry may be null.
 */
@Serializable
data class CatalogDesign(
    val slot: String = "",
    val variant: Int = 0,
    val name: String = "",
    val listings: List<Int> = listOf(0, 0, 0),
    val cheapest: List<Long?> = listOf(null, null, null),
    val level: Int = 0
)

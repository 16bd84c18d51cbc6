/*
 * Holds a serializable list of designs, which defaults to empty when absent.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Catalog(
    val designs: List<CatalogDesign> = emptyList(),
)

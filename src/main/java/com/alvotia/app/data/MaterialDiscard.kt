/*
 * Serializable record pairing a material key with processed and remaining counts.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MaterialDiscard(
    val key: String = "",
    val amount: Int = 0,    // count processed
    val left: Int = 0,      // count left
)

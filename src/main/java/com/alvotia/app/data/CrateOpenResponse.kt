/*
 * Serializable crate-opening response in which every field has a default, so keys absent from the
 * input decode to an empty list, zero or null.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CrateOpenResponse(
    val results: List<CrateResult> = emptyList(),
    val note: String? = null,
    val autoCount: Int = 0,
    val autoParticles: Int = 0,
    val autoShards: Int = 0,
    val autoMaterials: Mats? = null,
)

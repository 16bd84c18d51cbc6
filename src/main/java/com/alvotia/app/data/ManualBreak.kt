/*
 * Serializable record holding gold, item counts, pending values, an optional next node, remaining
 * count, kind and rest seconds.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization can decode input that omits any key.
 */
@Serializable
data class ManualBreak(
    val gold: Long = 0,
    val items: Map<String, Int> = emptyMap(),
    val next: ManualNode? = null,
    val remaining: Int = 0,
    val kind: Int = 2,
    val pending: Map<String, Double> = emptyMap(),
    val restSeconds: Int = 0,
)

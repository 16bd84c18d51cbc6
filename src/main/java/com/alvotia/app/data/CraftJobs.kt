/*
 * Serializable crafting state holding slot count, job list and next slot price; missing fields
 * default to one slot, no jobs, zero.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CraftJobs(
    val slots: Int = 1,
    val jobs: List<CraftJob> = emptyList(),
    val nextSlotPrice: Long = 0L
)

/*
 * Holds one achievement's display text and progress state as a serializable value, including tiers
 * reached versus tiers claimed and an optional title.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any of them;
 * tierCount and divisor default to 1 rather than 0.
 */
@Serializable
data class Achievement(
    val id: String = "",
    val category: String = "",
    val name: String = "",
    val description: String = "",
    val hidden: Boolean = false,
    val revealed: Boolean = true,
    val progress: Long = 0,
    val target: Long = 0,
    val unit: String = "",
    val tiersReached: Int = 0,
    val tiersClaimed: Int = 0,
    val tierCount: Int = 1,
    val tiers: List<TierInfo> = emptyList(),
    /** Display title for achievements that grant a title; null otherwise. */
    val title: String? = null,
    val titleEarned: Boolean = false,
    val claimable: Boolean = false,
    val divisor: Long = 1,
    val difficulty: String = ""
)

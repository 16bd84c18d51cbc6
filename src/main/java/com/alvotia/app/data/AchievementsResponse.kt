/*
 * Models a decoded achievements payload of tier counts, an optional title, a title list and
 * achievement entries.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding accepts input missing any field, filling zero,
 * null or empty lists.
 */
@Serializable
data class AchievementsResponse(
    val totalTiers: Int = 0,
    val reachedTiers: Int = 0,
    val claimableTiers: Int = 0,
    val title: String? = null,
    val titles: List<String> = emptyList(),
    val achievements: List<Achievement> = emptyList(),
)

/*
 * Serializable AFK status snapshot; every field has a default, so keys missing from decoded input
 * yield an inactive status with no sessions.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AfkStatus(
    val active: Boolean = false,
    val session: AfkReport? = null,
    val lastSession: AfkReport? = null,
    val allowanceSecondsLeft: Int = 0,
    val renewPrice: Int = 100,
    val character: Brief = Brief(),
    val recentMine: List<AfkReport> = emptyList(),
)

/*
 * Carries server goal rows and a claimable count; missing fields decode as an empty list and zero.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ServerGoals(
    val goals: List<ServerGoalRow> = emptyList(),
    val claimable: Int = 0,
)

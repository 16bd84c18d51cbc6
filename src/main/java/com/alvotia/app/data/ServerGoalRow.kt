/*
 * Describes one goal record received from a server and decoded with kotlinx.serialization; the top
 * list carries DamageRow entries alongside the goal's own figures.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default value, so input that omits any of these keys still decodes, with
 * the omitted fields set to those defaults.
 */
@Serializable
data class ServerGoalRow(
    val id: Long = 0,
    val slot: Int = 1,
    val kind: String = "",
    val name: String = "",
    val description: String = "",
    val week: String = "",
    val target: Long = 0L,
    val progress: Long = 0L,
    val mine: Long = 0L,
    val minContribution: Long = 0L,
    val status: String = "Active",
    val claimable: Boolean = false,
    val claimed: Boolean = false,
    val endsInSeconds: Int = 0,
    val reward: String = "",
    val top: List<DamageRow> = emptyList()
)

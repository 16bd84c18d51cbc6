/*
 * Serializable record of a round, boss HP, an HP list and optional text; each field has a default
 * for absent keys.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RaidFrame(
    val round: Int = 0,
    val bossHp: Long = 0,
    val hp: List<Int> = emptyList(),
    val text: String? = null,
)

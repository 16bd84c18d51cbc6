/*
 * Serializable row for one league entry.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when any key is absent.
 */
@Serializable
data class LeagueEntryRow(
    val characterId: String = "",
    val name: String = "",
    val slot: Int = 0,
    val eliminated: Boolean = false,
)

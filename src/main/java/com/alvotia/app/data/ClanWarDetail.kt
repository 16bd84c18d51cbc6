/*
 * Serializable pairing of one clan war row with its result, which stays null when absent.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ClanWarDetail(
    val war: ClanWarRow = ClanWarRow(),
    val result: WarResult? = null,
)

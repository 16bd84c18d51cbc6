/*
 * Serializable log row whose two string fields default to empty when absent from input.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ClanLogRow(
    val text: String = "",
    val at: String = "",
)

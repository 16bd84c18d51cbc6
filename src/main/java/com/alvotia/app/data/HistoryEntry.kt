/*
 * Serializable record of one history item; every field has a default, so absent keys still decode.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class HistoryEntry(
    val type: String = "",
    val title: String = "",
    val amount: Long = 0,
    val at: String = "",
    val counterparty: String = "",
)

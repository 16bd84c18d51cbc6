/*
 * Serializable ranking page; keys missing when decoded take the defaults, so me stays null and
 * rows stay empty.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Ranking(
    val tab: String = "power",
    val worldName: String = "S1",
    val rows: List<RankRow> = emptyList(),
    val me: RankMe? = null,
    val total: Int = 0,
    val updatedAt: String = ""
)

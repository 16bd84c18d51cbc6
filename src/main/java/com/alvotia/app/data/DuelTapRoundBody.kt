/*
 * Serializable pair of integer lists, pos and ms, both defaulting to empty.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DuelTapRoundBody(
    val pos: List<Int> = emptyList(),
    val ms: List<Int> = emptyList(),
)

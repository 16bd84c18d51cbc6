/*
 * Serializable wrapper for a list of round bodies, which defaults to empty when omitted.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DuelSubmitBody(
    val rounds: List<DuelTapRoundBody> = emptyList(),
)

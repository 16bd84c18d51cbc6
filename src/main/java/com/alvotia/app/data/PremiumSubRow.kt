package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** One premium membership. */
@Serializable
data class PremiumSubRow(
    val kind: String = "",
    val name: String = "",
    val endsAt: String = "",
    val secondsLeft: Int = 0
)

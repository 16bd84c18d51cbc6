package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** One aggregate stat of [CompareInfo]: the equipped piece's value and the candidate's. */
@Serializable
data class StatPair(
    val current: Int = 0,
    val candidate: Int = 0,
)

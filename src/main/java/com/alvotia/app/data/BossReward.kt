/*
 * Serializable reward record; any field missing from input decodes as zero, false or empty.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BossReward(
    val crates: Int = 0,
    val gold: Long = 0L,
    val diamonds: Int = 0,
    val firstWin: Boolean = false,
    val text: String = "",
    val fee: Long = 0L,
)

/*
 * Serializable kitchen state where every field has a default, so absent keys still decode.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Kitchen(
    val buffs: List<KitchenBuff> = emptyList(),
    val hours: Int = 12,
    val clanGold: Long = 0,
    val canCraft: Boolean = false,
)

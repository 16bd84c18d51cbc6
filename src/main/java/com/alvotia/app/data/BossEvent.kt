/*
 * Holds one logged fight step: round, actor, action, damage, crit and block flags, and both HP
 * totals.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is missing.
 */
@Serializable
data class BossEvent(
    val round: Int = 0,
    val who: String = "",
    val kind: String = "",
    val dmg: Int = 0,
    val crit: Boolean = false,
    val blocked: Boolean = false,
    val playerHp: Int = 0,
    val bossHp: Int = 0,
    val text: String = ""
)

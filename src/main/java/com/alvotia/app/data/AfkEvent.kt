/*
 * Records one fight's result, covering the monster, whether it was won, XP, gold, drop, level-up,
 * rounds, damage taken, crits and death.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that leaves out any of
 * these keys.
 */
@Serializable
data class AfkEvent(
    val t: Int = 0,
    val monster: String = "",
    val won: Boolean = false,
    val xp: Int = 0,
    val gold: Int = 0,
    val drop: String = "",
    val levelUp: Boolean = false,
    val rounds: Int = 0,
    val damageTaken: Int = 0,
    val crits: Int = 0,
    val died: Boolean = false,
)

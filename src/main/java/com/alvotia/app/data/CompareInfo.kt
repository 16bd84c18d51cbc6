package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Comparison of a candidate [item] against the [equipped] item in the same slot, with per-line [rows] and
 * aggregate stat groups as [StatPair]s.
 */
@Serializable data class CompareInfo(
    val item: Item = Item(),
    val equipped: Item? = null,
    /** True when the slot is empty. */
    val slotEmpty: Boolean = false,
    /** True when the candidate is already the equipped item. */
    val alreadyEquipped: Boolean = false,
    /** True when the currently-equipped piece is depleted. */
    val currentDepleted: Boolean = false,
    /** True when the candidate is depleted. */
    val candidateDepleted: Boolean = false,
    val rows: List<CompareRow> = emptyList(),
    val power: StatPair = StatPair(),
    val maxHealth: StatPair = StatPair(),
    val crit: StatPair = StatPair(),
    val attack: StatPair = StatPair(),
    val armor: StatPair = StatPair(),
)

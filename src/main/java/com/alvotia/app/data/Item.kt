/*
 * Holds one item record, including its slot, rarity, level, charge, equip and lock flags, affixes
 * and prices, as a serializable data class.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field;
 * only powerDelta and main can be null, and they start as null.
 */
@Serializable
data class Item(
    val id: String = "",
    val name: String = "",
    val slot: String = "",
    val slotName: String = "",
    val rarity: String = "",
    val level: Int = 1,
    val mainValue: Int = 0,
    val charge: Int = 100,
    val active: Boolean = true,
    val equipped: Boolean = false,
    val location: String = "",
    val affixes: List<Affix> = emptyList(),
    val powerDelta: Int? = null,
    val locked: Boolean = false,
    val capLocked: Boolean = false,
    val variant: Int = 0,
    val typeName: String = "",
    val main: MainInfo? = null,
    val attackSpeed: Int = 100,
    val removeAffixPrice: Long = 0L,
    val npcValue: Long = 0L
)

/*
 * Holds one player's profile as an immutable serializable record of combat stats, arena results,
 * equipped items, social relation flags, avatar and clan display fields, and an optional nested
 * detail.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional and fills
 * gaps with values such as level 1 and attackSpeed 1.0.
 */
@Serializable
data class PlayerProfile(
    val id: String = "",
    val name: String = "",
    val title: String? = null,
    val level: Int = 1,
    val power: Int = 0,
    val maxHealth: Int = 0,
    val defense: Int = 0,
    val crit: Int = 0,
    val critDmg: Int = 0,
    val attackSpeed: Double = 1.0,
    val maxHit: Int = 0,
    val arenaRating: Int = 0,
    val arenaWins: Int = 0,
    val arenaLosses: Int = 0,
    val achievements: Int = 0,
    val online: Boolean = false,
    val lastSeenAt: String? = null,
    val equipped: List<Item> = emptyList(),
    val relation: String = "none",
    val blocked: Boolean = false,
    val friendshipId: String? = null,
    val heroPower: Int = 0,
    // avatar + description + clan
    val avatarId: Int = 0,
    val bio: String? = null,
    val clanName: String? = null,
    val clanIcon: Int = -1,
    val detail: ProfileDetail? = null,
)

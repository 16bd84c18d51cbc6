/*
 * Holds a snapshot of one character's state: level and experience, currencies, combat stats and
 * percentage bonuses, inventory and storage usage, trade status, world, and pending counters such
 * as friend requests, unread messages and alerts. It is a single immutable data class, so a
 * changed state comes from copy() or from decoding a new instance, not from mutating fields.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that leaves out any key,
 * and a no-argument Character() is valid. Several defaults are not zero: level 1, xpNeeded 50,
 * maxHealth 1, beltSlots 2, autoPotPercent 30 and inventoryCapacity 40. tutStage defaults to -1
 * and title to null. The annotation also requires Item, CraftMat, Mats and ActiveBuffRow to be
 * serializable.
 */
@Serializable
data class Character(
    val name: String = "",
    val level: Int = 1,
    val xp: Long = 0, val xpNeeded: Long = 50,
    val gold: Long = 0,
    val health: Int = 0, val maxHealth: Int = 1,
    val power: Int = 0, val crit: Int = 0, val effectivePower: Double = 0.0,
    val potsInBelt: Int = 0, val potsInBag: Int = 0, val beltSlots: Int = 2,
    val autoPotPercent: Int = 30,
    val particles: Int = 0, val chargeShards: Int = 0,
    val afkSecondsLeft: Int = 0, val afkRenewPrice: Int = 100,
    val crates: Int = 0,
    val inventoryUsed: Int = 0, val inventoryCapacity: Int = 40,
    val storageUsed: Int = 0, val storageCapacity: Int = 100,
    val tradeBanned: Boolean = false, val tradeBanUntil: String = "",
    val equipped: List<Item> = emptyList(),
    val craftMaterials: List<CraftMat> = emptyList(),
    val autoDismantle: Int = 0,
    val tradeBanSeconds: Int = 0, val defense: Int = 0,
    val materials: Mats = Mats(),
    // Active title + number of claimable achievements.
    val title: String? = null, val claimableAchievements: Int = 0,
    val critDmg: Int = 0,       // crit damage bonus, in %
    val damageReduction: Int = 0, // % damage reduction
    val winBonus: Int = 0,       // % bonus on every win
    val xpPct: Int = 0, val goldPct: Int = 0, val dropPct: Int = 0, val regenPct: Int = 0, val potPowerPct: Int = 0,
    val attackMin: Int = 0, val attackMax: Int = 0,   // attack range
    val armorAbsorb: Int = 0,
    val autoDismantleFour: Boolean = false,
    val worldId: Int = 1, val worldName: String = "S1",
    val inventoryExpandPrice: Long = 0, val storageExpandPrice: Long = 0,
    val potPrice: Int = 20,
    val needsNick: Boolean = false,
    val maxHit: Int = 0,           // strongest hit
    val listingSlots: Int = 3, val listingSlotPrice: Long = 0,  // active listings + unlock price
    val materialSlots: Int = 0,    // material stacks in use
    val friendRequests: Int = 0,   // pending friend requests
    val unreadDm: Int = 0,          // unread private messages
    val heroPower: Int = 0, val healPrice: Long = 0,
    val lifeStealPct: Int = 0, val dodgePct: Int = 0, val skillPct: Int = 0,
    val endurancePct: Int = 0, val thornsPct: Int = 0, val critResistPct: Int = 0, val bossDmgPct: Int = 0,
    val chargeSavePct: Int = 0, val charismaPct: Int = 0,
    val manualLeft: Int = 0,
    val activeBuffs: List<ActiveBuffRow> = emptyList(),
    val auctionAlerts: Int = 0,
    val serverGoalClaimable: Int = 0, // 0 = no claimable server goal
    val tutStage: Int = -1,
    val premiumCredits: Long = 0,
    val adFree: Boolean = false,
    val duelAlerts: Int = 0,        // claimable duel prizes
)

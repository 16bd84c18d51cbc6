package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode payloads missing any field,
 * and a bare WidgetInfo() counts as never fetched because fetchedAtMs stays 0.
 */
@Serializable
data class WidgetInfo(
    val name: String = "",
    val level: Int = 1,
    val health: Int = 0,
    val maxHealth: Int = 1,
    val afkActive: Boolean = false,
    val afkSecondsLeft: Int = 0,
    val mapName: String? = null,
    val crates: Int = 0,
    val potsInBelt: Int = 0,
    val beltSlots: Int = 2,
    /** Snapshot time (ms). 0 = never fetched. */
    val fetchedAtMs: Long = 0,
    /** Charge shards currently in the bag; 0 if absent. */
    val chargeShards: Int = 0,
    /** Total seconds of the current AFK/hunt; 0 if absent. */
    val afkTotalSeconds: Int = 0,
    /** Area/map id. */
    val mapId: Int = 0,
    /** Seconds left until crafting finishes. -1 = not available. */
    val craftSecondsLeft: Int = -1,
    /** Kind of the current AFK activity. */
    val afkKind: Int = 0,
    /** Gold accrued in the current session. */
    val sessionGold: Long = 0L,
    /** Total account gold. */
    val gold: Long = 0L,
)

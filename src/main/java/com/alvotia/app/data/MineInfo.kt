/*
 * Holds one mine's stats, yields and discovery details as an immutable serializable record, with
 * no logic beyond generated copy, equality and serialization.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decoding fills any absent key with it;
 * discoverMapName is the only nullable property and defaults to null.
 */
@Serializable
data class MineInfo(
    val id: Int = 0,
    val name: String = "",
    val requiredLevel: Int = 1,
    val unlocked: Boolean = true,
    val yields: List<MineYield> = emptyList(),
    val raider: String = "",
    val raidWin: Double = 0.0,
    val seconds: Int = 3600,
    val riskyMult: Int = 2,
    val estGoldPerHour: Int = 0,
    val yourDigSpeed: Int = 0,
    val yourBagCapacity: Int = 0,
    val mapGoldPerHour: Int = 0,
    val yourMineBonus: Int = 0,
    val yourVeinFind: Int = 0,
    val yourStash: Int = 0,
    val alwaysOpen: Boolean = false,
    val discoverMapId: Int = 0,
    val discoverMapName: String? = null,
    val yourDiscoveryBonus: Int = 0,
)

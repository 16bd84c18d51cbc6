package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Player stats summary. */
@Serializable
data class Brief(
    val level: Int = 1,
    val xp: Long = 0,
    val gold: Long = 0,
    val health: Int = 0,
    val maxHealth: Int = 1,
    val potsInBelt: Int = 0,
    val potsInBag: Int = 0,
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** One clan request. */
@Serializable
data class ClanRequestRow(
    val id: Long = 0,
    val playerId: String = "",
    val name: String = "",
    val level: Int = 1,
    val avatarId: Int = 0,
    val kind: String = "",
    val at: String = "",
    val clanId: String? = null,
    val clanName: String? = null,
    val clanIcon: Int = 0,
    val message: String = "",
    val status: String = "",
)

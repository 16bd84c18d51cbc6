/*
 * Serializable snapshot of incoming, outgoing and recent war rows, a same-day war flag and clan
 * gold; missing fields decode to empty, false or zero.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ClanWarsData(
    val incoming: List<ClanWarRow> = emptyList(),
    val outgoing: List<ClanWarRow> = emptyList(),
    val recent: List<ClanWarRow> = emptyList(),
    val clanWarredToday: Boolean = false,
    val clanGold: Long = 0L,
)

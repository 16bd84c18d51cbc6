/*
 * Holds one clan's detail as a kotlinx-serializable value: a ClanBrief, gold, depot counts, the
 * viewer's role and permissions, and lists of members, requests, log entries and depot items.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any missing key with its default, and
 * ClanDetail() builds an empty instance.
 */
@Serializable data class ClanDetail(
    val info: ClanBrief = ClanBrief(),
    val gold: Long = 0,
    val depotSlots: Int = 0,
    val depotUsed: Int = 0,
    val myRole: String = "Member",
    val myPerms: Int = 0,
    val nextUpgradeCost: Long = 0,
    val nextDepotPackPrice: Long = 0,
    val members: List<ClanMemberRow> = emptyList(),
    val requests: List<ClanRequestRow> = emptyList(),
    val log: List<ClanLogRow> = emptyList(),
    val depot: List<Item> = emptyList(),
)

/*
 * Serializable optional clan detail and two request-row lists; absent fields decode as null or
 * empty lists.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MyClan(
    val clan: ClanDetail? = null,
    val invites: List<ClanRequestRow> = emptyList(),
    val myApplications: List<ClanRequestRow> = emptyList(),
)

/*
 * Serializable clan member record in which every field has a default, so keys missing from input
 * decode as level 1, role Member, zero perms and null bio and inactive, with null inactive kept
 * apart from false.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ClanMemberRow(
    val id: String = "",
    val name: String = "",
    val level: Int = 1,
    val avatarId: Int = 0,
    val role: String = "Member",
    val perms: Int = 0,
    val online: Boolean = false,
    val donated: Long = 0,
    val bio: String? = null,
    val resting: Boolean = false,
    val inactive: Boolean? = null,
)

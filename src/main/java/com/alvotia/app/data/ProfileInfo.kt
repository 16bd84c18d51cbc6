/*
 * Serializable profile data; missing fields decode as avatar 0 and a null bio.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ProfileInfo(
    val avatarId: Int = 0,
    val bio: String? = null
)

/*
 * Holds an access token and a refresh token; kotlinx serialization fills either missing one with
 * its default.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val accessToken: String = "",
    val refreshToken: String = "",
)

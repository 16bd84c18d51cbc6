/*
 * Serializable row that pairs a player id with a name; both fields have defaults, so either may be
 * missing when decoding.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BlockedRow(val playerId: String = "", val name: String = "")

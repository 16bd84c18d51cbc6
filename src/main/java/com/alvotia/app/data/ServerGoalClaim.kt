/*
 * Serializable pairing of ServerGoals with text; any missing field falls back to a default
 * ServerGoals() or empty text.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable data class ServerGoalClaim(val goals: ServerGoals = ServerGoals(), val text: String = "")

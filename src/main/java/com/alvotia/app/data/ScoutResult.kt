/*
 * Serializable holder for one scout note, which decodes as empty when the field is missing.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable data class ScoutResult(val note: String = "")

/*
 * Serializable record pairing an index and name with a count; defaults let partial data decode.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Kill(val index: Int = 0, val name: String = "", val count: Int = 0)

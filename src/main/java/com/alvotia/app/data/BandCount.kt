/*
 * Serializable pair of a band and its count; when decoding, a missing band becomes 1 and a missing
 * count 0.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class BandCount(val band: Int = 1, val count: Int = 0)

/*
 * Serializable level and count pair; both decode as zero when absent from input.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CraftMat(val level: Int = 0, val count: Int = 0)

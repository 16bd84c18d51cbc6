/*
 * Holds one serializable record pairing two optional integers with a stored difference and unit.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any field.
 */
@Serializable
data class CompareRow(
    val key: String = "",
    val name: String = "",
    val current: Int? = null,
    val candidate: Int? = null,
    val diff: Int = 0,
    val unit: String = "",
)

/*
 * Holds two integer ranges with a label and unit, serializable with kotlinx.serialization.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoded input may omit any of them.
 */
@Serializable
data class MainInfo(
    val min: Int = 0,
    val max: Int = 0,
    val label: String = "",
    val unit: String = "",
    val speedMin: Int = 0,
    val speedMax: Int = 0
)

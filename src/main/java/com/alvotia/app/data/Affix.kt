/*
 * Holds one serializable affix record; absent fields decode to empty strings or zero.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Affix(
    val type: String = "",
    val name: String = "",
    val value: Int = 0,
    val unit: String = "",
    val min: Int = 0,
    val max: Int = 0
)

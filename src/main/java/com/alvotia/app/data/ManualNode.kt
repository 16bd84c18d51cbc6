/*
 * Serializable record of six numbers; every field has a default, so absent fields decode to these
 * defaults.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ManualNode(
    val kind: Int = 2,
    val holdSeconds: Double = 4.0,
    val remaining: Int = 0,
    val limit: Int = 20,
    val mineId: Int = 1,
    val restSeconds: Int = 0,
)

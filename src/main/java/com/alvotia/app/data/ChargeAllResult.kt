/*
 * Carries three serializable integer counts; each defaults to zero, so absent fields still decode.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChargeAllResult(
    val items: Int = 0,
    val shardsUsed: Int = 0,
    val shardsLeft: Int = 0,
)

/*
 * Serializable ad-start data; input lacking minSeconds decodes with the value 15.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AdStartInfo(
    val nonce: String = "",
    val minSeconds: Int = 15,
)

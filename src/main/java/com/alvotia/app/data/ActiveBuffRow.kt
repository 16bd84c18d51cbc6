/*
 * Serializable buff row; defaulted fields let decoding succeed when keys are absent.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ActiveBuffRow(
    val id: Int = 0,
    val name: String = "",
    val effect: String = "",
    val value: Int = 0,
    val until: String = "",
)

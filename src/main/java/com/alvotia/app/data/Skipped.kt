package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** An item that a dismantle left alone, with the server's reason. */
@Serializable
data class Skipped(
    val id: String = "",
    val name: String = "",
    val reason: String = "",
)

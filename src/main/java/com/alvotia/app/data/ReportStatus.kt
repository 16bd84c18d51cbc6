/*
 * Report send permission and text length bounds, defaulting to allowed with 10 to 800 characters.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ReportStatus(
    val canSend: Boolean = true,
    val minChars: Int = 10,
    val maxChars: Int = 800
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing fields.
 */
@Serializable
data class MaterialDiscard(
    val key: String = "",
    val amount: Int = 0,    // 처리한 개수
    val left: Int = 0,      // 남은 개수
)

package com.alvotia.app.data

import kotlinx.serialization.Serializable

// Design (blueprint) info
@Serializable
data class DesignInfo(
    val slot: String = "",
    val variant: Int = 0,
    val name: String = "",
    val rarity: String = "",
    val mainLabel: String = "",
    val unit: String = "",
    val mainMinLv1: Int = 0,
    val mainMaxLv1: Int = 0,
    val mainMinLv100: Int = 0,
    val mainMaxLv100: Int = 0,
    val speedMin: Int = 0,
    val speedMax: Int = 0,
    val affixMin: Int = 0,
    val affixMax: Int = 0
)

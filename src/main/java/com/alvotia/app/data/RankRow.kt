package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** 랭킹 한 줄. me=현재 유저 본인 행. */
@Serializable
data class RankRow(
    val rank: Int = 0,
    val name: String = "",
    val title: String? = null,
    val level: Int = 1,
    val value: Long = 0,
    val medal: String? = null,
    val me: Boolean = false,
    val id: String? = null,
)

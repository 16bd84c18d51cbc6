package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** 一类运算法盒，按来源地图聚合 */
@Serializable
data class CrateInfo(
    val kind: String = "",
    val kindName: String = "",
    val mapId: Int = 0,
    val mapName: String = "",
    val count: Int = 0,
)

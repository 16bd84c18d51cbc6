package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** One kind of crate, grouped by source map */
@Serializable
data class CrateInfo(
    val kind: String = "",
    val kindName: String = "",
    val mapId: Int = 0,
    val mapName: String = "",
    val count: Int = 0,
)

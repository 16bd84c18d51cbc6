package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** A price entry: [kind] and [name] identify what is paid, [tg] and [gems] hold the amounts. */
@Serializable
data class RewardPrice(val kind: String = "", val name: String = "", val tg: Int = 0, val gems: Long = 0)

/*
 * Serializable keyed, named hourly rate; absent fields decode to empty strings or zero.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MineYield(val key: String = "", val name: String = "", val perHour: Double = 0.0)

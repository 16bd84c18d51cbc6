/*
 * Serializable counts of eight material kinds, checked by total or read by capitalized kind name.
 */
package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Material counts: 8 kinds. */
@Serializable
data class Mats(
    val metal: Int = 0, val wood: Int = 0, val leather: Int = 0, val gem: Int = 0,
    val diamond: Int = 0,
    val dust: Int = 0, val bronze: Int = 0, val silver: Int = 0,
) {
    /**
     * True only when the eight counts sum to more than zero.
     */
    val any get() = metal + wood + leather + gem + diamond + dust + bronze + silver > 0
    /**
     * Names must match exactly: get("metal") returns 0, as does any unknown name.
     */
    fun get(k: String) = when (k) {
        "Metal" -> metal; "Wood" -> wood; "Leather" -> leather; "Gem" -> gem
        "Diamond" -> diamond; "Dust" -> dust; "Bronze" -> bronze; "Silver" -> silver
        else -> 0
    }
}

package com.alvotia.app.data

import kotlinx.serialization.Serializable

/** Body of POST /api/duel/invite. */
@Serializable
data class DuelInviteBody(
    val opponentId: String,
    val nick: String,
    val stake: Long,
)

/*
 * Sends a staked duel invitation, refreshes the duel list and tells the player who was invited.
 */
package com.alvotia.app

import com.alvotia.app.data.DuelInviteBody
import com.alvotia.app.data.DuelRow
import com.alvotia.app.data.Net
import kotlinx.serialization.json.Json

suspend fun GameVm.duelInvite(opponentId: String, nick: String, stake: Long) {
    // The body is built through DuelInviteBody's serializer, so its fields are JSON-encoded.
    val d = Net.json.decodeFromString<DuelRow>(
        Net.call(
            "POST",
            "/api/duel/invite",
            Json.encodeToString(DuelInviteBody.serializer(), DuelInviteBody(opponentId, nick, stake)),
        ),
    )
    duelRefresh()
    // The name comes from the response rather than the nick argument, and the six-hour validity is
    // fixed text.
    message = "Düello daveti ${d.opponentName} oyuncusuna gönderildi (6 saat geçerli)."
}

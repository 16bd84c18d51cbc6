/*
 * Sends the player's friend, party-invite and nickname actions to the server through Net, each
 * inside GameVm.run(true). Friend actions share friendCall. After the server call returns,
 * friendCall reloads the friend list and the open profile, then sets the confirmation message.
 * Nickname actions share nickCall. It sends an ApiError's text to the caller's onError and runs
 * the follow-up step only when the post succeeds.
 */
package com.alvotia.app.ui

import com.alvotia.app.GameVm
import com.alvotia.app.data.ApiError
import com.alvotia.app.data.Net
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Arkadaşlık tarafının sunucu eylemleri.

/** Eylemden sonra arkadaş listesi ve açık profil yenilenir. */
private fun GameVm.friendCall(method: String, path: String, ok: String, payload: String = "{}") = run(true) {
    // The steps run in order. If Net.call throws, the list is not reloaded and no message is set.
    Net.call(method, path, payload); friends = Net.get("/api/friends"); reloadProfile(); message = ok
}

/**
 * The player id goes in the JSON body as playerId.
 */
fun GameVm.friendRequest(id: String) =
    friendCall("POST", "/api/friends/request", "Arkadaşlık isteği gönderildi", buildJsonObject { put("playerId", id) }.toString())
/**
 * The action becomes the last path segment. Any action other than accept or decline gets the block
 * message.
 */
fun GameVm.respondFriend(id: String, action: String) = friendCall("POST", "/api/friends/$id/$action",
    when (action) { "accept" -> "Arkadaş eklendi"; "decline" -> "İstek reddedildi"; else -> "Oyuncu engellendi" })
fun GameVm.acceptFriend(id: String) = respondFriend(id, "accept")
fun GameVm.declineFriend(id: String) = respondFriend(id, "decline")
/**
 * This uses DELETE on the friend's own path, with the default empty-object payload.
 */
fun GameVm.removeFriend(id: String) = friendCall("DELETE", "/api/friends/$id", "Arkadaşlıktan çıkarıldı")
fun GameVm.dungeonInvite(name: String) = run(true) {
    // The message is set only after Net.call returns, so a failed invite shows no success text.
    Net.call("POST", "/api/dungeon/invite", buildJsonObject { put("name", name) }.toString()); message = "$name partiye davet edildi"
}

/** Nick gönderir; sunucunun reddi [onError]'a gider, kabulde [then] çalışır. */
private fun GameVm.nickCall(path: String, name: String, onError: (String) -> Unit, then: suspend () -> Unit) = run(true) {
    // Only ApiError is caught. A null message reaches onError as an empty string, and return@run
    // skips then().
    try { Net.call("POST", path, buildJsonObject { put("name", name) }.toString()) } catch (e: ApiError) { onError(e.message ?: ""); return@run }
    then()
}
/** Başka sunucuda karakter açar ve oraya geçer. */
fun GameVm.createWorldChar(worldId: Int, name: String, onError: (String) -> Unit, onDone: () -> Unit = {}) =
    nickCall("/api/worlds/$worldId/character", name, onError) { switchWorld(worldId); onDone() }
/**
 * After a successful rename, refreshAllNow reloads the state that shows the old nick.
 */
fun GameVm.renameNick(name: String, onError: (String) -> Unit) = nickCall("/api/me/nick", name, onError) { refreshAllNow() }

package com.alvotia.app

import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.AdStartInfo
import com.alvotia.app.data.ApiError
import com.alvotia.app.data.ChatMsg
import com.alvotia.app.data.Character
import com.alvotia.app.data.Item
import com.alvotia.app.data.Net
import com.alvotia.app.data.Salvaged
import com.alvotia.app.data.SellResult
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The body is decoded as nullable, so a JSON null response clears me.
 */
private suspend fun GameVm.loadMe() { me = Net.json.decodeFromString<Character?>(Net.call("GET", "/api/me")) }

suspend fun GameVm.startAfk() { loadMe() }

suspend fun GameVm.salvage(i: Item, then: () -> Unit) {
    // The sound plays before the request, so it plays even when salvaging fails.
    Sfx.play("salvage")
    // reloadItems() and then() run before summary is set; if the call throws, neither runs.
    val r = Net.json.decodeFromString<Salvaged>(Net.call("POST", "/api/items/${i.id}/salvage?confirm4=true", "{}")); reloadItems(); then()
    summary = GameVm.Summary(1, r.particles, r.chargeShards, r.materials, 0, r.materialsLost)
}

suspend fun GameVm.sellNpc(i: Item, then: () -> Unit) {
    val r = Net.json.decodeFromString<SellResult>(Net.call("POST", "/api/items/${i.id}/sell-npc?confirm4=true", "{}")); reloadItems(); then()
    Sfx.play("coin"); message = "${i.name} sat\u0131ld\u0131: +${r.gold} alt\u0131n"
}

suspend fun GameVm.sendClanChat(text: String, done: () -> Unit) {
    val body = buildJsonObject { put("text", text) }.toString()
    // The reply is decoded only so a malformed response throws before done() and the poll.
    Net.json.decodeFromString<ChatMsg>(Net.call("POST", "/api/chat/clan", body)); done(); pollClanChat()
}

suspend fun GameVm.sendDm(peer: String, text: String, done: () -> Unit) {
    val body = buildJsonObject { put("text", text) }.toString()
    Net.json.decodeFromString<ChatMsg>(Net.call("POST", "/api/chat/dm/$peer", body)); done(); pollDm(peer)
}

suspend fun GameVm.sendWorldChat(text: String, done: () -> Unit) {
    val body = buildJsonObject { put("text", text) }.toString()
    Net.json.decodeFromString<ChatMsg>(Net.call("POST", "/api/chat/world", body)); done(); pollWorldChat()
}

/**
 * Only an ApiError reports the (null, 0) result before rethrowing; any other exception propagates
 * without calling onResult.
 */
suspend fun GameVm.startAd(onResult: (nonce: String?, minSeconds: Int) -> Unit) {
    try {
        val info = Net.json.decodeFromString<AdStartInfo>(Net.call("POST", "/api/ads/start", "{}"))
        onResult(info.nonce, info.minSeconds)
    } catch (e: ApiError) {
        // Report that no ad could be started, then let the error propagate
        onResult(null, 0); throw e
    }
}

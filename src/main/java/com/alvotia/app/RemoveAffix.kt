/*
 * Posts the affix type to strip from an item, then reloads items, runs the callback, plays a sound
 * and shows the gold cost.
 */
package com.alvotia.app

import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.Item
import com.alvotia.app.data.Net
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun removeAffix(item: Item, vm: GameVm, then: () -> Unit, type: String) { val body = buildJsonObject { put("type", type) }.toString()
    // If the call or decoding throws, the reload, callback, sound and message are all skipped.
    Net.json.decodeFromString(Item.serializer(), Net.call("POST", "/api/items/${item.id}/remove-affix", body)); vm.reloadItems(); then(); Sfx.play("salvage"); vm.message = "Damga kaldırıldı (−${item.removeAffixPrice} altın)" }

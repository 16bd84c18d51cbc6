/*
 * Plays a drop sound, moves the item on the server, reloads items, runs the callback, then shows a
 * status message.
 */
package com.alvotia.app

import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.Item
import com.alvotia.app.data.Net

suspend fun moveItemAction(vm: GameVm, item: Item, to: String, then: () -> Unit) {
    Sfx.play("drop"); Net.call("POST", "/api/items/${item.id}/move?to=$to"); vm.reloadItems(); then()
    // Any target other than "storage" gets the inventory message.
    vm.message = if (to == "storage") "Depoya taşındı" else "Envantere alındı"
}

/*
 * Sets or clears an item's lock on the server with a JSON body, then reloads items and shows a
 * status message.
 */
package com.alvotia.app

import com.alvotia.app.data.Item
import com.alvotia.app.data.Net

suspend fun lockItemAction(vm: GameVm, item: Item, on: Boolean) {
    Net.json.decodeFromString(Item.serializer(), Net.call("POST", "/api/items/${item.id}/lock", """{"locked":$on}"""))
    vm.reloadItems(); vm.message = if (on) "Kilitlendi" else "Kilit açıldı"
}

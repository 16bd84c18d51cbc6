/*
 * Charges an item on the server, reloads items, hands the updated item to the callback, then shows
 * its charge in a message.
 */
package com.alvotia.app

import com.alvotia.app.data.Item
import com.alvotia.app.data.Net

internal class ChargeAction(private val item: Item, private val vm: GameVm, private val then: (Item) -> Unit) {
    suspend fun run() {
        val updated = Net.json.decodeFromString(Item.serializer(), Net.call("POST", "/api/items/${item.id}/charge", "{}"))
        vm.reloadItems()
        then(updated)
        vm.message = "Şarj edildi: %${updated.charge}"
    }
}

/*
 * Replaces the view model's inventory with the item list the server returns for the inventory
 * filter.
 */
package com.alvotia.app

import com.alvotia.app.data.Item
import com.alvotia.app.data.Net
import kotlinx.serialization.builtins.ListSerializer

suspend fun loadInventory(vm: GameVm) {
    vm.inventory = Net.json.decodeFromString(ListSerializer(Item.serializer()), Net.call("GET", "/api/items?where=inventory"))
}

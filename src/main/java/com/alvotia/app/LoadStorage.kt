/*
 * Replaces the view model's storage list with the items the server returns for the storage filter.
 */
package com.alvotia.app

import com.alvotia.app.data.Item
import com.alvotia.app.data.Net
import kotlinx.serialization.builtins.ListSerializer

suspend fun loadStorage(vm: GameVm) {
    vm.storage = Net.json.decodeFromString(ListSerializer(Item.serializer()), Net.call("GET", "/api/items?where=storage"))
}

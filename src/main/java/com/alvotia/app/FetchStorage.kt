/*
 * Replaces the storage items with the server's response; exceptions reach the caller uncaught.
 */
package com.alvotia.app

import com.alvotia.app.data.Item
import com.alvotia.app.data.Net

suspend fun GameVm.fetchStorage() {
    storage = Net.json.decodeFromString<List<Item>>(Net.call("GET", "/api/items?where=storage"))
}

/*
 * Replaces the view model's AFK state with the server's, possibly null, then stamps the fetch time
 * in milliseconds.
 */
package com.alvotia.app

import com.alvotia.app.data.AfkStatus
import com.alvotia.app.data.Net
import kotlinx.serialization.builtins.nullable

suspend fun loadAfkStatus(vm: GameVm) {
    vm.afk = Net.json.decodeFromString(
        AfkStatus.serializer().nullable,
        Net.call("GET", "/api/afk")
    )
    vm.afkFetchedAt = System.currentTimeMillis()
}

package com.alvotia.app

import com.alvotia.app.data.AfkStatus
import com.alvotia.app.data.Net
import kotlinx.serialization.builtins.nullable

suspend fun loadAfkStatus(vm: GameVm) {
    val s = Net.call("GET", "/api/afk")
    vm.afk = Net.json.decodeFromString(
        AfkStatus.serializer().nullable,
        s
    )
    // Set after decoding, so a failed call keeps the previous fetch time.
    vm.afkFetchedAt = System.currentTimeMillis()
}

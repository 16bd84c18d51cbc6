/*
 * Replaces the view model's character with the server's current one; a JSON null clears it.
 */
package com.alvotia.app

import com.alvotia.app.data.Character
import com.alvotia.app.data.Net
import kotlinx.serialization.builtins.nullable

suspend fun loadMe(vm: GameVm) {
    vm.me = Net.json.decodeFromString(Character.serializer().nullable, Net.call("GET", "/api/me"))
}

/*
 * Loads the Character from GET /api/me into vm.me; a JSON null response stores null.
 */
package com.alvotia.app

import com.alvotia.app.data.Character
import com.alvotia.app.data.Net
import kotlinx.serialization.builtins.nullable

suspend fun meFetch(vm: GameVm) { vm.me = Net.json.decodeFromString(Character.serializer().nullable, Net.call("GET", "/api/me")) }

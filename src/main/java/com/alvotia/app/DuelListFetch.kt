/*
 * Fetches the duel list from GET /api/duel into vm.duels; a JSON null response stores null.
 */
package com.alvotia.app

import com.alvotia.app.data.DuelList
import com.alvotia.app.data.Net
import kotlinx.serialization.builtins.nullable

suspend fun duelListFetch(vm: GameVm) { vm.duels = Net.json.decodeFromString(DuelList.serializer().nullable, Net.call("GET", "/api/duel")) }

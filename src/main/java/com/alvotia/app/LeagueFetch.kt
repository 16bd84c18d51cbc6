/*
 * Reloads vm.league from GET /api/league only when it is already non-null, so a null league
 * triggers no request.
 */
package com.alvotia.app

import com.alvotia.app.data.LeagueInfo
import com.alvotia.app.data.Net
import kotlinx.serialization.builtins.nullable

suspend fun leagueFetch(vm: GameVm) { if (vm.league != null) vm.league = Net.json.decodeFromString(LeagueInfo.serializer().nullable, Net.call("GET", "/api/league")) }

package com.alvotia.app

import com.alvotia.app.data.ArenaInfo
import com.alvotia.app.data.BossList
import com.alvotia.app.data.Character
import com.alvotia.app.data.CrateInfo
import com.alvotia.app.data.Item
import com.alvotia.app.data.Net
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable

// Post-fight refresh: the character, boss list, inventory and crates are always
// reloaded, the arena only when the fight was an arena fight. All requests run
// in parallel and are then awaited one after another.
internal suspend fun CoroutineScope.fetchAfterBossFight(vm: GameVm, wasArena: Boolean) {
    // Each block writes its own field as soon as its response decodes, so the fields can update in
    // any order. Awaiting every result makes a failed request throw here.
    listOf(
        async { vm.me = Net.json.decodeFromString(Character.serializer().nullable, Net.call("GET", "/api/me")) },
        async {
            vm.bosses = Net.json.decodeFromString(BossList.serializer(), Net.call("GET", "/api/boss"))
            // Stamped only after a successful decode, so a failed fetch keeps the old time.
            vm.bossesFetchedAt = System.currentTimeMillis()
        },
        async {
            // Non-arena fights leave arena and arenaFetchedAt untouched.
            if (wasArena) {
                vm.arena = Net.json.decodeFromString(ArenaInfo.serializer().nullable, Net.call("GET", "/api/arena"))
                vm.arenaFetchedAt = System.currentTimeMillis()
            }
        },
        async {
            vm.inventory = Net.json.decodeFromString(
                ListSerializer(Item.serializer()),
                Net.call("GET", "/api/items?where=inventory"),
            )
        },
        async {
            vm.crates = Net.json.decodeFromString(
                ListSerializer(CrateInfo.serializer()),
                Net.call("GET", "/api/crates"),
            )
        },
    ).forEach { it.await() }
}

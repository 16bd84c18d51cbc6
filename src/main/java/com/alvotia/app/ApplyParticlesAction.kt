package com.alvotia.app

import com.alvotia.app.data.Item
import com.alvotia.app.data.Net

internal class ApplyParticlesAction(private val item: Item, private val vm: GameVm, private val then: (Item) -> Unit) {
    suspend fun run() {
        val updated = Net.json.decodeFromString(Item.serializer(), Net.call("POST", "/api/items/${item.id}/apply-particles", "{}"))
        // The added affix is the first one whose type is not matched by a type the item already had
        val seen: MutableList<String> = item.affixes.map { it.type }.toMutableList()
        // remove() consumes one match per call, so a repeated type counts as added when the new
        // list has more of it.
        val justAdded = updated.affixes.firstOrNull { !seen.remove(it.type) }
        // If every type was already matched, the last affix is taken.
        val addedAffix = justAdded ?: updated.affixes.last()
        vm.roll = GameVm.AffixRoll(updated, addedAffix)
        vm.reloadItems()
        then(updated)
    }
}

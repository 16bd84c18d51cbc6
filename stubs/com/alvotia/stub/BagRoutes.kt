// Stand-in for the game's server (not part of this project): bag expansion, bulk dismantling and
// opening every crate at once, answered from the player's in-memory state.
package com.alvotia.stub

import com.alvotia.app.data.CrateOpenResponse
import com.alvotia.app.data.CrateResult
import com.alvotia.app.data.DismantleResult
import com.alvotia.app.data.Skipped

object BagRoutes : Routes {
    override fun GameServer.install() {
        post("/api/items/expand") {
            val sto = str("where") == "storage"; val c = me.ch
            me.pay(if (sto) c.storageExpandPrice else c.inventoryExpandPrice)
            me.ch = if (sto) c.copy(storageCapacity = c.storageCapacity + 10) else c.copy(inventoryCapacity = c.inventoryCapacity + 5)
            enc(me.character())
        }
        post("/api/items/dismantle") {
            val (ok, skip) = me.items.filter { it.id in list("ids") }.partition { !it.locked && !it.equipped }
            me.items.removeAll(ok); val p = ok.sumOf { 5 * it.level }
            me.ch = me.ch.copy(particles = me.ch.particles + p, chargeShards = me.ch.chargeShards + ok.size)
            enc(DismantleResult(ok.size, p, ok.size, skip.map { Skipped(it.id, it.name, "Kilitli ya da kuşanılmış") }, me.ch.particles, me.ch.chargeShards))
        }
        post("/api/crates/open-all") {
            val out = mutableListOf<CrateResult>()
            me.crates.replaceAll { c ->
                val n = minOf(c.count, me.ch.inventoryCapacity - me.items.count { it.location == "inventory" }).coerceAtLeast(0)
                repeat(n) { val i = me.newItem("Weapon", "Kılıç").also { me.items += it }; out += CrateResult(c.kind, c.kindName, i.name, i) }
                c.copy(count = c.count - n)
            }
            if (out.isEmpty()) refuse("Açılacak sandık yok.")
            enc(CrateOpenResponse(out))
        }
    }
}

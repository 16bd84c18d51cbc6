// Stand-in for the game's server (not part of this project): items, materials, crates and crafting,
// answered from the player's in-memory state.
package com.alvotia.stub

import com.alvotia.app.data.Affix
import com.alvotia.app.data.CraftCost
import com.alvotia.app.data.CraftJob
import com.alvotia.app.data.CraftJobs
import com.alvotia.app.data.CraftResult
import com.alvotia.app.data.CrateOpenResponse
import com.alvotia.app.data.CrateResult
import com.alvotia.app.data.MaterialDiscard
import com.alvotia.app.data.Mats
import com.alvotia.app.data.Salvaged
import com.alvotia.app.data.SellResult
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ItemRoutes : Routes {
    private val affixTypes = listOf("crit" to "Kritik", "gold" to "Altın", "xp" to "Tecrübe", "hp" to "Can")

    private fun Player.free(where: String) = (if (where == "storage") ch.storageCapacity else ch.inventoryCapacity) - items.count { it.location == where }
    private fun Call.item() = me.item(str("id")).also { if (it.location !in listOf("inventory", "storage")) refuse("Eşya burada değil.") }
    private fun Call.unlocked() = item().also { if (it.locked) refuse("Kilitli eşya bu işlemden geçemez."); if (it.equipped) refuse("Önce eşyayı çıkar.") }

    /** Opens up to [n] of crate [c], as many as the inventory holds; each gives an item. */
    private fun Player.open(c: com.alvotia.app.data.CrateInfo, n: Int): List<CrateResult> {
        val k = minOf(c.count, n, free("inventory")); if (c.count > 0 && k <= 0) refuse("Envanter dolu.")
        crates[crates.indexOf(c)] = c.copy(count = c.count - k)
        return List(k) { val i = newItem("Weapon", "Kılıç").also { items += it }; CrateResult(c.kind, c.kindName, i.name, i) }
    }

    override fun GameServer.install() {
        get("/api/items") { enc(me.items.filter { it.location == (str("where") ?: "inventory") }) }
        post("/api/items/{id}/move") {
            val i = item(); val to = str("to") ?: refuse("Hedef yok.")
            if (to !in listOf("inventory", "storage")) refuse("Geçersiz hedef.")
            if (i.equipped) refuse("Önce eşyayı çıkar.")
            if (i.location != to && me.free(to) <= 0) refuse(if (to == "storage") "Depo dolu." else "Envanter dolu.")
            enc(me.replace(i, i.copy(location = to)))
        }
        post("/api/items/{id}/equip") {
            val i = item(); me.items.replaceAll { if (it.slot == i.slot && it.equipped) it.copy(equipped = false) else it }
            enc(me.replace(me.item(i.id), i.copy(equipped = !i.equipped, location = "inventory")))
        }
        post("/api/items/{id}/lock") { val i = item(); enc(me.replace(i, i.copy(locked = bool("locked")))) }
        post("/api/items/{id}/sell-npc") {
            val i = unlocked(); me.items.remove(i); me.earn(i.npcValue); enc(SellResult(i.npcValue, me.ch.gold))
        }
        post("/api/items/{id}/salvage") {
            val i = unlocked(); me.items.remove(i)
            val p = 5 * i.level; val m = Mats(metal = 1)
            me.ch = me.ch.copy(particles = me.ch.particles + p, chargeShards = me.ch.chargeShards + 1, materials = me.ch.materials.copy(metal = me.ch.materials.metal + 1))
            enc(Salvaged(p, 1, me.ch.particles, me.ch.chargeShards, m))
        }
        post("/api/items/{id}/charge") {
            val i = item(); if (i.charge >= 100) refuse("Eşyanın şarjı zaten dolu.")
            if (me.ch.chargeShards < 1) refuse("Yeterli şarj parçan yok.")
            me.ch = me.ch.copy(chargeShards = me.ch.chargeShards - 1); enc(me.replace(i, i.copy(charge = 100, active = true)))
        }
        post("/api/items/{id}/apply-particles") {
            val i = item(); val t = affixTypes.firstOrNull { (t, _) -> i.affixes.none { it.type == t } } ?: refuse("Eşyada boş damga yeri yok.")
            if (me.ch.particles < 10) refuse("Yeterli parçacığın yok.")
            me.ch = me.ch.copy(particles = me.ch.particles - 10)
            enc(me.replace(i, i.copy(affixes = i.affixes + Affix(t.first, t.second, 3, "%", 1, 5))))
        }
        post("/api/items/{id}/remove-affix") {
            val i = item(); val t = str("type"); if (i.affixes.none { it.type == t }) refuse("Bu damga eşyada yok.")
            me.pay(i.removeAffixPrice); enc(me.replace(i, i.copy(affixes = i.affixes.filter { it.type != t })))
        }
        post("/api/materials/discard") {
            val key = str("key").orEmpty(); val f = key.lowercase()
            val mats = J.encodeToJsonElement(Mats.serializer(), me.ch.materials).jsonObject
            val have = mats[f]?.jsonPrimitive?.int ?: refuse("Bilinmeyen malzeme.")
            val n = minOf(int("amount"), have); if (n <= 0) refuse("Atılacak malzeme yok.")
            me.ch = me.ch.copy(materials = J.decodeFromJsonElement(Mats.serializer(), kotlinx.serialization.json.JsonObject(mats + (f to JsonPrimitive(have - n)))))
            enc(MaterialDiscard(key, n, have - n))
        }

        get("/api/crates") { enc(me.crates.filter { it.count > 0 }) }
        post("/api/crates/open") {
            val c = me.crates.firstOrNull { it.count > 0 && it.kind == str("kind") && (str("mapId") == null || it.mapId == int("mapId")) } ?: refuse("Açılacak sandık yok.")
            enc(CrateOpenResponse(me.open(c, int("count", 1))))
        }
        post("/api/crates/open-all") {
            if (me.crates.none { it.count > 0 }) refuse("Açılacak sandık yok.")
            enc(CrateOpenResponse(me.crates.toList().flatMap { me.open(it, it.count) }))
        }

        fun Call.cost(level: Int) = CraftCost(metal = 2 * level, gold = 100L * level, maxLevel = me.ch.level, seconds = 60 * level,
            canAfford = me.ch.gold >= 100L * level && me.ch.materials.metal >= 2 * level).let { if (it.canAfford) it else it.copy(reason = "Yeterli malzemen yok.") }
        fun Call.jobs() = CraftJobs(1, me.craft.map { it.copy(secondsLeft = me.craftLeft(it.id), ready = me.craftLeft(it.id) == 0) })
        get("/api/craft/cost") { enc(cost(int("level", 1))) }
        get("/api/craft/jobs") { enc(jobs()) }
        post("/api/craft/start") {
            if (me.craft.size >= 1) refuse("Boş üretim yuvası yok.")
            val lv = int("level", 1); val c = cost(lv); if (!c.canAfford) refuse(c.reason!!)
            me.pay(c.gold); me.ch = me.ch.copy(materials = me.ch.materials.copy(metal = me.ch.materials.metal - c.metal))
            val j = CraftJob(server.nextId("job"), str("slot") ?: "Weapon", str("slot") ?: "Weapon", lv, totalSeconds = c.seconds)
            me.craft += j; me.craftEnds[j.id] = System.currentTimeMillis() + c.seconds * 1000L; enc(jobs())
        }
        post("/api/craft/jobs/{id}/collect") {
            val j = me.craft.firstOrNull { it.id == str("id") } ?: refuse("İş bulunamadı.", 404)
            if (me.craftLeft(j.id) > 0) refuse("Üretim henüz bitmedi.")
            if (me.free("inventory") <= 0) refuse("Envanter dolu.")
            me.craft.remove(j); val i = me.newItem(j.slot, j.slotName, level = j.level).also { me.items += it }
            enc(CraftResult(i, cost(j.level)))
        }
    }
}

/*
 * Extension actions on GameVm for the bag, store and crate screens. Most send one request through
 * Net, reload the state it changed (items, store or profile), and only then set a sound, message
 * or summary. A request that throws therefore skips the reload and message after it. openCrates
 * works differently: it does not call run itself but hands a callback to openAll or openCrate.
 */
package com.alvotia.app.ui

import com.alvotia.app.GameVm
import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.CrateInfo
import com.alvotia.app.data.CrateOpenResponse
import com.alvotia.app.data.DismantleResult
import com.alvotia.app.data.Item
import com.alvotia.app.data.Net
import com.alvotia.app.fetchCrates
import com.alvotia.app.fetchMe
import com.alvotia.app.refreshStore

// Çanta/Depo/Kasa/Premium tarafının GameVm'de olmayan eylemleri.

fun GameVm.loadBag() = run(false) { reloadItems(); fetchCrates() }

/** Eşyayı kuşanır; öğreticinin "eşya giy" adımı (2) biter. */
fun GameVm.equipItem(item: Item) = run(true) {
    // The sound plays before the request, so it is heard even when the call throws; the reload
    // waits for the request to return.
    Sfx.play("equip"); Net.call("POST", "/api/items/${item.id}/equip", "{}"); reloadItems()
    tutDone(2); message = "${item.name} kuşanıldı"
}

/** Envanter ya da depo kapasitesini altınla genişletir. */
fun GameVm.expandBag(where: String) = run(true) {
    Net.call("POST", "/api/items/expand?where=$where", "{}"); reloadItems(); Sfx.play("coin"); message = "Kapasite genişletildi"
}

/** Seçili eşyaları topluca parçalar; özet vm.summary'de gösterilir. */
fun GameVm.dismantle(ids: Collection<String>) = run(true) {
    Sfx.play("salvage")
    // joinToString builds the body: ids a and b give {"ids":["a","b"]}, and an empty collection
    // gives {"ids":[]}.
    val r = Net.post<DismantleResult>("/api/items/dismantle", ids.joinToString(",", """{"ids":[""", "]}") { "\"$it\"" })
    reloadItems()
    // Skipped ids are reduced to their count here; only that number reaches the summary.
    summary = GameVm.Summary(r.dismantled, r.particles, r.chargeShards, r.materials, r.skipped.size, r.materialsLost)
}

fun GameVm.buyStore(key: String, qty: Int) = run(true) {
    // The store and the profile are both refetched before the message, so the new stock and the
    // new diamond balance show together.
    Net.call("POST", "/api/store/buy", """{"key":"$key","count":$qty}"""); refreshStore(true); fetchMe()
    Sfx.play("coin"); message = "${premiumName(key, this)} Premium çantana eklendi"
}

fun GameVm.usePremium(key: String) = run(true) {
    Net.call("POST", "/api/store/use", """{"key":"$key"}"""); refreshStore(true); fetchMe()
    message = "${premiumName(key, this)} kullanıldı"
}

/** Bir kasayı (c) ya da hepsini (c = null) açar; sonuç vm.crateResult'a, değerli eşyalar reveal kuyruğuna. */
fun GameVm.openCrates(c: CrateInfo?) {
    // The overlay kind is c's kind, or the first crate's kind when opening all, or an empty string
    // when there are no crates.
    crateOpening = c?.kind ?: crates.firstOrNull()?.kind ?: ""
    // The callback clears crateOpening, which hides ChestOpenOverlay. It appends the sorted
    // valuables to the queue already in reveal rather than replacing it.
    val then = { r: CrateOpenResponse ->
        crateResult = r; crateOpening = null; tutDone(1)
        reveal = reveal + sortValuable(r.results.mapNotNull { it.item })
    }
    if (c == null) openAll(then) else openCrate(c.kind, c.mapId, then)
}

// Stand-in for the game's server (not part of this project): the market's price hints and chart,
// material stock for listings and extra craft and market slots.
package com.alvotia.stub

import com.alvotia.app.data.Listing
import com.alvotia.app.data.Mats
import com.alvotia.app.data.PriceChart
import com.alvotia.app.data.PriceHint
import com.alvotia.app.data.PricePoint
import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Adds [n] (may be negative) of material [key] ("Metal" …); refuses going below zero. */
fun Player.addMat(key: String, n: Int) {
    val m = J.encodeToJsonElement(Mats.serializer(), ch.materials).jsonObject; val f = key.lowercase()
    val have = m[f]?.jsonPrimitive?.int ?: refuse("Bilinmeyen malzeme.")
    if (have + n < 0) refuse("Yeterli malzemen yok.")
    ch = ch.copy(materials = J.decodeFromJsonElement(Mats.serializer(), JsonObject(m + (f to JsonPrimitive(have + n)))))
}

/** Test hook: [email]'s player sends a request of its own (another account acting); returns the answer. */
fun GameServer.act(email: String, method: String, path: String, body: String = "{}"): String {
    val c = java.net.URL(baseUrl + path).openConnection() as java.net.HttpURLConnection
    c.requestMethod = method; c.setRequestProperty("Authorization", "Bearer " + account(email).access)
    if (method != "GET") { c.doOutput = true; c.outputStream.use { it.write(body.toByteArray()) } }
    return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
}

object CityRoutes : Routes {
    /** Price key of a listing: an item's slot and level (each level is its own card), else the material. */
    fun key(l: Listing) = l.item?.let { "${it.slot}_${it.level}" } ?: l.material ?: ""
    @Suppress("UNCHECKED_CAST")
    private fun Call.sold() = (server.extra["offers"] as List<AuctionRoutes.Offer>? ?: emptyList())
        .filter { it.row.status == "Sold" && it.row.kind == str("kind") && key(it.row) == str("key") }.map { it.row.price }

    override fun GameServer.install() {
        get("/api/market/hint") { val s = sold(); enc(if (s.isEmpty()) PriceHint() else PriceHint(s.sum() / s.size, s.size, "sales")) }
        get("/api/market/chart") {
            val s = sold(); val day = Instant.now().toString().take(10)
            enc(PriceChart(if (s.isEmpty()) emptyList() else listOf(PricePoint(day, s.sum() / s.size, s.size)), s.takeIf { it.isNotEmpty() }?.let { it.sum() / it.size },
                s.minOrNull(), s.maxOrNull(), s.size, s.lastOrNull()))
        }
        post("/api/market/slot") { me.pay(me.ch.listingSlotPrice); me.ch = me.ch.copy(listingSlots = me.ch.listingSlots + 1); enc(me.character()) }
        post("/api/craft/slot") { refuse("Yeni üretim yuvası yok.") }
    }
}

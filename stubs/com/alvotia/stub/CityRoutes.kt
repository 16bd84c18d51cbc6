// Stand-in for the game's server (not part of this project): the city's market (fixed-price
// listings, history, price hints), the auction house, daily quest choices and extra craft and
// market slots, kept in memory per world.
package com.alvotia.stub

import com.alvotia.app.data.AuctionBidRow
import com.alvotia.app.data.AuctionDetail
import com.alvotia.app.data.AuctionFee
import com.alvotia.app.data.AuctionList
import com.alvotia.app.data.AuctionRow
import com.alvotia.app.data.Daily
import com.alvotia.app.data.HistoryEntry
import com.alvotia.app.data.Listing
import com.alvotia.app.data.MarketPage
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

object CityRoutes : Routes {
    class Offer(val seller: Player, var l: Listing, val key: String)
    class Sale(val kind: String, val key: String, val price: Long, val day: String)
    class Auction(val seller: Player, var a: AuctionRow, val bids: MutableList<AuctionBidRow> = mutableListOf(), var top: Player? = null)

    private fun now() = Instant.now().toString()
    private fun GameServer.offers() = extra.of("market") { mutableListOf<Offer>() }
    private fun GameServer.sales() = extra.of("sales") { mutableListOf<Sale>() }
    private fun GameServer.auctions() = extra.of("auctions") { mutableListOf<Auction>() }
    private fun Player.history() = extra.of("marketHistory") { mutableListOf<HistoryEntry>() }

    /** Adds [n] (may be negative) of material [key] ("Metal" …); refuses going below zero. */
    fun Player.addMat(key: String, n: Int) {
        val m = J.encodeToJsonElement(Mats.serializer(), ch.materials).jsonObject; val f = key.lowercase()
        val have = m[f]?.jsonPrimitive?.int ?: refuse("Bilinmeyen malzeme.")
        if (have + n < 0) refuse("Yeterli malzemen yok.")
        ch = ch.copy(materials = J.decodeFromJsonElement(Mats.serializer(), JsonObject(m + (f to JsonPrimitive(have + n)))))
    }
    private fun Player.addPart(level: Int, n: Int) {
        val c = ch.craftMaterials.firstOrNull { it.level == level }?.count ?: 0; if (c + n < 0) refuse("Yeterli parçan yok.")
        ch = ch.copy(craftMaterials = ch.craftMaterials.filter { it.level != level } + com.alvotia.app.data.CraftMat(level, c + n))
    }
    /** Gives the listing's goods to [p] (the buyer, or the seller when it is taken down). */
    private fun Offer.deliver(p: Player) = when (l.kind) {
        "item" -> { seller.items.removeAll { it.id == l.item!!.id }; p.items += l.item!!.copy(location = "inventory") }
        "material" -> p.addMat(l.material!!, l.quantity)
        else -> p.addPart(l.material!!.toInt(), l.quantity)
    }
    private fun Call.view(o: Offer) = o.l.copy(mine = o.seller === me)
    private fun Call.offer() = server.offers().firstOrNull { it.l.id == str("id") } ?: refuse("İlan bulunamadı.", 404)

    private val fees = listOf(AuctionFee(1, 1.0), AuctionFee(3, 1.2), AuctionFee(6, 1.5), AuctionFee(12, 2.0))
    private fun Call.aview(x: Auction) = x.a.copy(iAmSeller = x.seller === me, iAmTopBidder = x.top === me)
    private fun Call.auctionList() = server.auctions().filter { it.seller.world == world }.let { l ->
        AuctionList(l.filter { it.a.status == "Active" && it.seller !== me }.map { aview(it) },
            l.firstOrNull { it.a.status == "Active" && it.seller === me }?.let { aview(it) },
            l.filter { it.a.status == "Active" && it.bids.any { b -> b.bidder == me.name } }.map { aview(it) },
            l.filter { it.a.status != "Active" && (it.seller === me || it.top === me) }.map { aview(it) }, fees = fees)
    }
    private fun Call.auction() = server.auctions().firstOrNull { it.a.id == str("auctionId") || it.a.id == str("id") } ?: refuse("Müzayede bulunamadı.", 404)

    override fun GameServer.install() {
        get("/api/market") {
            val all = server.offers().filter { it.seller.world == world && it.l.kind == (str("kind") ?: it.l.kind) }
            val page = int("page"); val pages = maxOf(1, (all.size + 19) / 20)
            enc(MarketPage(all.drop(page * 20).take(20).map { view(it) }, page, pages, all.size))
        }
        get("/api/market/mine") { enc(server.offers().filter { it.seller === me }.map { view(it) }) }
        post("/api/market/list") {
            if (server.offers().count { it.seller === me } >= me.ch.listingSlots) refuse("Boş tezgâh yerin yok.")
            val kind = str("kind") ?: "item"; val qty = int("quantity", 1); val price = long("price"); if (price <= 0 || qty <= 0) refuse("Geçersiz fiyat.")
            val (item, key) = when (kind) {
                "item" -> me.item(str("itemId")).also { if (it.equipped || it.locked) refuse("Bu eşya satılamaz.") }.let { it to "${it.slot}_${it.level}" }
                "material" -> null.also { me.addMat(str("material").orEmpty(), -qty) } to str("material")!!
                "part" -> null.also { me.addPart(str("material")?.toIntOrNull() ?: refuse("Geçersiz parça."), -qty) } to str("material")!!
                else -> refuse("Bu tür pazarda satılamaz.")
            }
            item?.let { me.replace(it, it.copy(location = "Market")) }
            val l = Listing(server.nextId("l"), kind, if (item != null) 1 else qty, price, price - price * 5 / 100, "Active", me.name,
                item = item?.copy(location = "Market"), secondsLeft = 3 * 86400, material = if (item == null) key else null)
            server.offers() += Offer(me, l, key); enc(view(server.offers().last()))
        }
        post("/api/market/{id}/buy") {
            val o = offer(); if (o.seller === me) refuse("Kendi ilanını alamazsın."); me.pay(o.l.price)
            o.seller.earn(o.l.sellerReceives); o.deliver(me); server.offers().remove(o)
            server.sales() += Sale(o.l.kind, o.key, o.l.price, now().take(10))
            val title = o.l.item?.name ?: "${o.l.quantity} ${o.l.material}"
            me.history() += HistoryEntry("bought", title, o.l.price, now(), o.seller.name)
            o.seller.history() += HistoryEntry("sold", title, o.l.sellerReceives, now(), me.name)
            enc(o.l.copy(status = "Sold"))
        }
        post("/api/market/{id}/cancel") {
            val o = offer(); if (o.seller !== me) refuse("Bu ilan senin değil.")
            if (o.l.kind == "item") me.replace(me.item(o.l.item!!.id), o.l.item!!.copy(location = "inventory")) else o.deliver(me)
            server.offers().remove(o); enc(o.l.copy(status = "Cancelled"))
        }
        get("/api/market/history") { enc(me.history().reversed()) }
        get("/api/market/hint") {
            val s = server.sales().filter { it.kind == str("kind") && it.key == str("key") }
            enc(if (s.isEmpty()) PriceHint() else PriceHint(s.sumOf { it.price } / s.size, s.size, "sales"))
        }
        get("/api/market/chart") {
            val s = server.sales().filter { it.kind == str("kind") && it.key == str("key") }
            val open = server.offers().filter { it.l.kind == str("kind") && it.key == str("key") }
            enc(PriceChart(s.groupBy { it.day }.map { (d, l) -> PricePoint(d, l.sumOf { it.price } / l.size, l.size) },
                s.takeIf { it.isNotEmpty() }?.let { l -> l.sumOf { it.price } / l.size }, s.minOfOrNull { it.price }, s.maxOfOrNull { it.price },
                s.size, s.lastOrNull()?.price, cheapest = open.minOfOrNull { it.l.price }))
        }
        post("/api/market/slot") { me.pay(me.ch.listingSlotPrice); me.ch = me.ch.copy(listingSlots = me.ch.listingSlots + 1); enc(me.character()) }
        post("/api/craft/slot") { refuse("Yeni üretim yuvası yok.") }

        get("/api/auction") { enc(auctionList()) }
        post("/api/auction/seen") { me.ch = me.ch.copy(auctionAlerts = 0); "{}" }
        get("/api/auction/{id}") { val x = auction(); enc(AuctionDetail(aview(x), x.bids.reversed())) }
        post("/api/auction/create") {
            if (server.auctions().any { it.seller === me && it.a.status == "Active" }) refuse("Aynı anda yalnız 1 eşya koyabilirsin.")
            val i = me.item(str("itemId")); if (i.equipped || i.locked) refuse("Bu eşya konamaz.")
            val h = int("hours", 3); me.pay((maxOf(200L, 20L * i.level) * (fees.firstOrNull { it.hours == h }?.mult ?: 1.0)).toLong())
            me.replace(i, i.copy(location = "Auction")); val start = long("startPrice")
            server.auctions() += Auction(me, AuctionRow(server.nextId("au"), me.name, i, start, 0, start, endsAt = Instant.now().plusSeconds(h * 3600L).toString(), hours = h, status = "Active"))
            enc(auctionList())
        }
        post("/api/auction/bid") {
            val x = auction(); val v = long("amount"); if (x.seller === me) refuse("Kendi eşyana teklif veremezsin.")
            if (v < x.a.minNextBid) refuse("Teklif en az ${x.a.minNextBid} olmalı.")
            me.pay(v); x.top?.earn(x.a.currentBid); x.top = me; x.bids += AuctionBidRow(me.name, v, now())
            x.a = x.a.copy(currentBid = v, minNextBid = v + maxOf(1, v * 5 / 100), bidCount = x.bids.size, bidderName = me.name)
            x.seller.ch = x.seller.ch.copy(auctionAlerts = x.seller.ch.auctionAlerts + 1); enc(auctionList())
        }
        post("/api/auction/cancel") {
            val x = auction(); if (x.seller !== me) refuse("Bu müzayede senin değil."); if (x.bids.isNotEmpty()) refuse("Teklif geldiği için iptal edilemez.")
            me.replace(me.item(x.a.item.id), x.a.item.copy(location = "inventory")); x.a = x.a.copy(status = "Cancelled", delivered = true); enc(auctionList())
        }

        fun Call.choose(weekly: Boolean): String {
            val d = me.extra.of("daily") { Daily() }; val w = d.weekly
            val qs = if (weekly) w?.quests.orEmpty() else d.quests; val left = if (weekly) w?.choicesLeft ?: 0 else d.choicesLeft
            val q = qs.firstOrNull { it.slot == int("slot") } ?: refuse("Görev bulunamadı.", 404); if (q.chosen || left <= 0) refuse("Seçim hakkın yok.")
            val nq = qs.map { if (it === q) it.copy(chosen = true) else it }
            me.extra["daily"] = if (weekly) d.copy(weekly = w!!.copy(quests = nq, choicesLeft = left - 1)) else d.copy(quests = nq, choicesLeft = left - 1)
            return enc(me.extra["daily"] as Daily)
        }
        post("/api/daily/quest/{slot}/choose") { choose(false) }
        post("/api/daily/weekly/{slot}/choose") { choose(true) }
    }
}

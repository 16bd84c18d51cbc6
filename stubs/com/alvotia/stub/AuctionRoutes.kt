// Stand-in for the game's server (not part of this project): the auction house and the market,
// kept in memory per world; gold and items move between the players' states.
package com.alvotia.stub

import com.alvotia.app.data.AuctionBidRow
import com.alvotia.app.data.AuctionDetail
import com.alvotia.app.data.AuctionList
import com.alvotia.app.data.AuctionRow
import com.alvotia.app.data.HistoryEntry
import com.alvotia.app.data.Listing
import com.alvotia.app.data.MarketPage
import java.time.Instant

object AuctionRoutes : Routes {
    class Auction(var row: AuctionRow, val seller: Player, var top: Player? = null, val bids: MutableList<AuctionBidRow> = mutableListOf())
    class Offer(val row: Listing, val seller: Player)

    private fun GameServer.auctions() = extra.of("auctions") { mutableListOf<Auction>() }
    private fun GameServer.offers() = extra.of("offers") { mutableListOf<Offer>() }
    private fun Player.history() = extra.of("history") { mutableListOf<HistoryEntry>() }
    private fun Call.view(a: Auction) = a.row.copy(iAmSeller = a.seller === me, iAmTopBidder = a.top === me, bidCount = a.bids.size, bidderName = a.top?.name,
        minNextBid = if (a.top == null) a.row.startPrice else a.row.currentBid + maxOf(1, a.row.currentBid * 5 / 100))
    private fun Call.auction() = server.auctions().firstOrNull { it.row.id == (str("auctionId") ?: str("id")) } ?: refuse("Müzayede bulunamadı.", 404)
    private fun Call.list() = server.auctions().filter { it.seller.world == world }.let { l ->
        AuctionList(l.filter { it.row.status == "Active" && it.seller !== me }.map { view(it) }, l.firstOrNull { it.row.status == "Active" && it.seller === me }?.let { view(it) },
            l.filter { a -> a.bids.any { it.bidder == me.name } }.map { view(it) }, l.filter { it.row.status != "Active" && it.seller === me }.map { view(it) })
    }
    private fun Call.offer() = server.offers().firstOrNull { it.row.id == str("id") && it.row.status == "Active" } ?: refuse("İlan bulunamadı.", 404)
    private fun Call.tradable() = me.item(str("itemId")).also { if (it.locked || it.equipped) refuse("Kilitli ya da kuşanılmış eşya satılamaz.") }

    /** Auctions of [p]'s world on which a bid came after [p]'s last one since [p] last opened the auction house (`/api/auction/seen`). */
    fun outbid(p: Player) = p.server.auctions().count { a -> a.seller.world == p.world && a.bids.indexOfFirst { it.bidder == p.name }
        .let { i -> i > 0 && Instant.parse(a.bids[i - 1].at) > (p.extra["auctionSeen"] as Instant? ?: Instant.EPOCH) } }

    override fun GameServer.install() {
        get("/api/auction") { enc(list()) }
        post("/api/auction/seen") { me.extra["auctionSeen"] = Instant.now(); "{}" }
        get("/api/auction/{id}") { val a = auction(); enc(AuctionDetail(view(a), a.bids)) }
        post("/api/auction/create") {
            if (server.auctions().any { it.seller === me && it.row.status == "Active" }) refuse("Zaten açık bir müzayeden var.")
            val i = tradable(); val start = long("startPrice"); if (start <= 0) refuse("Başlangıç fiyatı gir.")
            me.pay(maxOf(200L, 20L * i.level)); me.items.remove(i)
            val h = int("hours", 12)
            server.auctions() += Auction(AuctionRow(server.nextId("au"), me.name, i.copy(location = "auction"), start, endsAt = Instant.now().plusSeconds(h * 3600L).toString(), hours = h, status = "Active"), me)
            enc(list())
        }
        post("/api/auction/bid") {
            val a = auction(); if (a.seller === me) refuse("Kendi müzayedene teklif veremezsin."); if (a.row.status != "Active") refuse("Müzayede kapandı.")
            val n = long("amount"); val min = view(a).minNextBid; if (n < min) refuse("Teklif en az $min altın olmalı.")
            me.pay(n); a.top?.earn(a.row.currentBid)
            a.top = me; a.row = a.row.copy(currentBid = n); a.bids.add(0, AuctionBidRow(me.name, n, Instant.now().toString())); enc(list())
        }
        post("/api/auction/cancel") {
            val a = auction(); if (a.seller !== me || a.row.status != "Active") refuse("Bu müzayede iptal edilemez.")
            if (a.top != null) refuse("Teklif alan müzayede iptal edilemez.")
            a.row = a.row.copy(status = "Cancelled"); me.items += a.row.item.copy(location = "inventory"); enc(list())
        }

        get("/api/market") {
            val l = server.offers().filter { it.seller.world == world && it.row.status == "Active" && it.row.kind == (str("kind") ?: it.row.kind) }.map { it.row.copy(mine = it.seller === me) }
            enc(MarketPage(l, 0, 1, l.size))
        }
        get("/api/market/mine") { enc(server.offers().filter { it.seller === me && it.row.status == "Active" }.map { it.row.copy(mine = true) }) }
        get("/api/market/history") { enc(me.history()) }
        post("/api/market/list") {
            val p = long("price"); if (p <= 0) refuse("Fiyat gir.")
            val m = str("material"); val q = int("quantity", 1)
            if (str("kind") == "material" && m != null) { me.addMat(m, -q); server.offers() += Offer(Listing(server.nextId("l"), "material", q, p, p * 95 / 100, "Active", me.name, material = m), me) }
            else { val i = tradable(); me.items.remove(i); server.offers() += Offer(Listing(server.nextId("l"), "item", 1, p, p * 95 / 100, "Active", me.name, item = i.copy(location = "market")), me) }
            enc(server.offers().filter { it.seller === me && it.row.status == "Active" }.map { it.row.copy(mine = true) })
        }
        post("/api/market/{id}/buy") {
            val o = offer(); if (o.seller === me) refuse("Kendi ilanını alamazsın.")
            me.pay(o.row.price); o.seller.earn(o.row.sellerReceives)
            server.offers()[server.offers().indexOf(o)] = Offer(o.row.copy(status = "Sold"), o.seller)
            o.row.item?.let { me.items += it.copy(location = "inventory") }; o.row.material?.let { me.addMat(it, o.row.quantity) }
            val at = Instant.now().toString()
            me.history() += HistoryEntry("bought", o.row.item?.name ?: "", o.row.price, at, o.seller.name)
            o.seller.history() += HistoryEntry("sold", o.row.item?.name ?: "", o.row.sellerReceives, at, me.name)
            enc(o.row.copy(status = "Sold"))
        }
        post("/api/market/{id}/cancel") {
            val o = offer(); if (o.seller !== me) refuse("İlan bulunamadı.", 404)
            server.offers().remove(o); o.row.item?.let { me.items += it.copy(location = "inventory") }; o.row.material?.let { me.addMat(it, o.row.quantity) }; enc(o.row.copy(status = "Cancelled"))
        }
    }
}

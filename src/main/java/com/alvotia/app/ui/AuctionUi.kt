/*
 * Runs the auction house screen. GameVm extension functions call the server's auction endpoints
 * and store the decoded replies in the view model's auctions, auctionDetail, inventory and me
 * fields, and the composables below render those fields. AuctionPage marks the house as seen once
 * on entry, polls the list every 15 seconds, reschedules a local notification whenever the list
 * changes and ticks a clock each second so every countdown recomputes. Tapping a card loads
 * auctionDetail, which opens the detail popup where bids are placed. The "mine" tab leads through
 * item picking to the create popup, and also to cancelling.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.AuctionDetail
import com.alvotia.app.data.AuctionList
import com.alvotia.app.data.AuctionRow
import com.alvotia.app.data.Item
import com.alvotia.app.data.Net
import com.alvotia.app.push.LocalNotify
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlin.math.ceil
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// ===== Auction house tab =====
private fun abody(block: JsonObjectBuilder.() -> Unit): String =
    buildJsonObject(block).toString()

/**
 * Any failure is swallowed, so a failed background poll leaves the previous list on screen and
 * shows nothing; auctions changes only when a call succeeds.
 */
suspend fun GameVm.loadAuctionsQuiet() { try { auctions = Net.json.decodeFromString(Net.call("GET", "/api/auction")) } catch (e: Exception) { } }
/**
 * The POST reply is decoded only as a generic JSON element and then dropped; the real refresh is
 * the /api/me reload that follows.
 */
fun GameVm.auctionSeen() = run(false) { Net.json.decodeFromString<JsonElement>(Net.call("POST", "/api/auction/seen", "{}")); me = Net.json.decodeFromString(Net.call("GET", "/api/me")) }
fun GameVm.auctionOpen(id: String) = run(false) { auctionDetail = Net.json.decodeFromString(Net.call("GET", "/api/auction/$id")) }
/**
 * The POST returns the new list, and me is reloaded because gold is taken at bid time. The detail
 * is refetched only if a popup is open, using the open auction's own id, so it shows the new bid
 * and its raised minimum.
 */
fun GameVm.auctionBid(id: String, amount: Long) = run(true) { auctions = Net.json.decodeFromString(Net.call("POST", "/api/auction/bid", abody { put("auctionId", id); put("amount", amount) })); me = Net.json.decodeFromString(Net.call("GET", "/api/me")); auctionDetail = auctionDetail?.let { d -> Net.json.decodeFromString<AuctionDetail>(Net.call("GET", "/api/auction/${d.auction.id}")) }; message = "Teklif verildi" }
/**
 * The inventory is refetched because the item leaves the bag, and me is refetched because the fee
 * was charged.
 */
fun GameVm.auctionCreate(itemId: String, start: Long, hours: Int) = run(true) { auctions = Net.json.decodeFromString(Net.call("POST", "/api/auction/create", abody { put("itemId", itemId); put("startPrice", start); put("hours", hours) })); inventory = Net.json.decodeFromString(Net.call("GET", "/api/items?where=inventory")); me = Net.json.decodeFromString(Net.call("GET", "/api/me")); message = "Eşya müzayedeye kondu" }
/**
 * The inventory is refetched because the cancelled item goes back into it, and me so gold stays
 * current.
 */
fun GameVm.auctionCancel(id: String) = run(true) { auctions = Net.json.decodeFromString(Net.call("POST", "/api/auction/cancel", abody { put("auctionId", id) })); inventory = Net.json.decodeFromString(Net.call("GET", "/api/items?where=inventory")); me = Net.json.decodeFromString(Net.call("GET", "/api/me")); message = "Açık artırma iptal edildi" }

/**
 * This first tries an ISO instant with an offset or Z. It then falls back to a zone-less
 * date-time, which it reads as UTC. Null, blank or unparseable input gives null.
 */
private fun parseMs(iso: String?): Long? {
    if (iso.isNullOrBlank()) return null
    return try { Instant.parse(iso).toEpochMilli() } catch (e: Exception) {
        try { LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC).toEpochMilli() } catch (e2: Exception) { null }
    }
}

/**
 * Returns "" for an unreadable end and "bitti" at or past the end. Partial seconds are truncated.
 * For example, 3725 s gives h=1 with 125 s left, so m=2 and sc=5, shown as "1 sa 2 dk" with the
 * seconds dropped. 125 s gives "2 dk 5 sn".
 */
private fun remain(iso: String?, now: Long): String {
    val ms = parseMs(iso) ?: return ""
    var s = (ms - now) / 1000L
    if (s <= 0L) return "bitti"
    val h = s / 3600L; s %= 3600L; val m = s / 60L; val sc = s % 60L
    // In the last branch s is already under 60, so the modulo left it unchanged.
    return if (h >= 1L) "$h sa $m dk" else if (m >= 1L) "$m dk $sc sn" else "$s sn"
}

/**
 * Fee is ceil(max(feeMin, level*feePerLevel) * mult), where mult comes from the fee entry with the
 * same hours, or 1.0 if none matches. Example: feeMin 100, feePerLevel 20, level 12 gives 240, and
 * a 1.5 multiplier makes it 360. At level 3 the base is 60, so feeMin raises it to 100.
 */
private fun feeOf(level: Int, hours: Int, l: AuctionList): Long {
    val mult = l.fees.firstOrNull { it.hours == hours }?.mult ?: 1.0
    val bf = maxOf(l.feeMin, level.toLong() * l.feePerLevel)
    return ceil(bf * mult).toLong()
}

@Composable
fun AuctionPage(vm: GameVm) {
    // These keys must match the first element of each pair passed to GameTabs.
    var tab by remember { mutableStateOf("open") }
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    var pick by remember { mutableStateOf(false) }
    // Holds the item picked for listing; while it is non-null the create popup is shown.
    var create by remember { mutableStateOf<Item?>(null) }
    var confirmCancel by remember { mutableStateOf(false) }

    val ctx = LocalContext.current
    // Opening the auction house marks it as seen.
    LaunchedEffect(Unit) { vm.auctionSeen() }
    // Background poll so outbids show up.
    PollWhileVisible(vm.me?.worldId, 15_000L) { vm.loadAuctionsQuiet() }
    // Schedule a local notification for the soonest end among our own auction and our bids.
    LaunchedEffect(vm.auctions) {
        val l = vm.auctions
        // Combines the single own auction (if any) with every bid-on auction; rows whose end
        // cannot be parsed drop out.
        val ends = (listOfNotNull(l?.mine) + (l?.myBids ?: emptyList()))
            .mapNotNull { r -> parseMs(r.endsAt) }
        val next = ends.minOrNull()
        // Passes whole seconds until the soonest end, clamped to 0 for ends already past, or -1
        // when nothing qualifies. For example, an end 90,500 ms away gives 90.
        LocalNotify.scheduleAuction(ctx, if (next == null) -1 else ((next - System.currentTimeMillis()) / 1000).toInt().coerceAtLeast(0))
    }
    // 1-second countdown ticker.
    LaunchedEffect(Unit) { while (true) { delay(1000); now = System.currentTimeMillis() } }

    val l = vm.auctions
    // The effects above are set up before this early return, so seeing, polling and the ticker
    // already run while loading.
    if (l == null) { ClanHint("Yükleniyor…"); return }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val tabs = listOf("open" to "Açık artırmalar", "mine" to "Benim")
        // A dot appears on the "mine" tab while any finished auction has not been delivered.
        val badge = if (l.finished.any { !it.delivered }) setOf("mine") else emptySet<String>()
        GameTabs(tabs, tab, { tab = it }, dots = badge)

        if (tab == "open") {
            Section("Açık artırmalar (${l.open.size})") {
                // minRaisePct is shown with no decimals, and snipeSeconds in whole minutes,
                // truncated, so 90 s reads as 1.
                ClanHint("Teklif en az %${String.format("%.0f", l.minRaisePct)} yüksek olmalı. Son ${l.snipeSeconds / 60} dakikada gelen teklif süreyi uzatır. Teklifin altını hemen düşer, geçilirsen iade edilir.")
                if (l.open.isEmpty()) ClanHint("Şu an açık artırma yok.")
            }
            l.open.forEach { a -> AuctionCard(a, now) { vm.auctionOpen(a.id) } }
        } else {
            if (l.mine == null) {
                Section("Eşyanı müzayedeye koy") {
                    ClanHint("Aynı anda yalnız 1 eşya koyabilirsin. Süre 1, 3, 6 ya da 12 saat; koyma ücreti eşya seviyesine ve süreye göre ödenir (iade edilmez). Satışta %8 komisyon kesilir.")
                    FancyButton("EŞYA SEÇ", !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 16) { pick = true }
                }
            } else {
                val mine = l.mine
                Section("Açık artırmam") {
                    AuctionCard(mine, now) { vm.auctionOpen(mine.id) }
                    // Cancelling is offered only while the auction has no bids.
                    if (mine.bidCount == 0) {
                        FancyButton("İPTAL ET (ücret iade edilmez)", !vm.busy, primary = false, modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp) { confirmCancel = true }
                    } else ClanHint("Teklif geldiği için iptal edilemez.")
                }
            }
            if (l.myBids.isNotEmpty()) Section("Verdiğim teklifler (${l.myBids.size})") {
                l.myBids.forEach { a -> AuctionCard(a, now, compact = true) { vm.auctionOpen(a.id) } }
            }
            if (l.finished.isNotEmpty()) Section("Son sonuçlar") {
                l.finished.forEach { a ->
                    val line = when {
                        a.status == "Sold" && a.iAmSeller -> "Satıldı: ${fmtN(a.currentBid)} altın (komisyon %8 düşülür)"
                        a.status == "Sold" && a.iAmTopBidder -> if (a.delivered) "Kazandın! Eşya envanterinde." else "Kazandın! Envanter ve depo dolu: yer açınca eşya teslim edilir."
                        a.status == "NoBids" -> if (a.delivered) "Teklif gelmedi; eşya sana geri döndü." else "Teklif gelmedi; eşya, yer açılınca geri verilecek."
                        a.status == "Cancelled" -> "İptal edildi."
                        else -> a.status
                    }
                    ClanRow {
                        Column {
                            Text(a.item.name, color = C.gold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text(line, color = C.muted, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }

    // Picking sets create before closing the picker, so the create popup takes over.
    if (pick) PickAuctionItemPopup(vm, onClose = { pick = false }, onPick = { create = it; pick = false })
    create?.let { CreateAuctionPopup(vm, it, l, onClose = { create = null }) }
    // Setting auctionDetail to null is what closes this popup.
    vm.auctionDetail?.let { d -> AuctionDetailPopup(vm, d, now, onClose = { vm.auctionDetail = null }) }
    if (confirmCancel) {
        ConfirmPopup("Açık artırma iptal edilsin mi?", "Eşya sana geri döner; koyma ücreti iade edilmez.", "İptal et",
            onConfirm = { confirmCancel = false; l.mine?.let { vm.auctionCancel(it.id) } }, onDismiss = { confirmCancel = false })
    }
}

@Composable
private fun AuctionCard(a: AuctionRow, now: Long, compact: Boolean = false, onClick: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        ItemRow(a.item, onClick)
        // A currentBid of 0 is treated as "no bids", and the opening price is shown instead.
        val priceLine = if (a.currentBid > 0L) "Teklif: ${fmtN(a.currentBid)} (${a.bidCount} teklif)" else "Açılış: ${fmtN(a.startPrice)} • teklif yok"
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(priceLine, color = C.gold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text("⏳ ${remain(a.endsAt, now)}", color = C.muted, fontSize = 13.sp)
        }
        // The compact form is used for the my-bids list, where not being top bidder means the user
        // was outbid.
        if (!compact) {
            val lead = buildString {
                append("Satıcı: ${a.sellerName}")
                if (a.iAmTopBidder) append(" • ✔ en yüksek teklif sende")
                else if (a.bidderName != null) append(" • en yüksek: ${a.bidderName}")
            }
            Text(lead, color = if (a.iAmTopBidder) C.ok else C.muted, fontSize = 12.sp)
        } else {
            if (a.iAmTopBidder) Text("✔ en yüksek teklif sende", color = C.ok, fontSize = 12.sp)
            else Text("⚠ geçildin, yeni teklif ver", color = C.danger, fontSize = 12.sp)
        }
    }
}

@Composable
private fun PickAuctionItemPopup(vm: GameVm, onClose: () -> Unit, onPick: (Item) -> Unit) {
    // Equipped, locked and Market items are left out, and only the first 60 are listed.
    val items = vm.inventory.filter { !it.equipped && !it.locked && it.location != "Market" }
    GamePopup("Müzayedeye koyulacak eşya", onClose) {
        ClanHint("Çantandaki eşyaya dokun. Takılı ve kilitli eşyalar konamaz.")
        if (items.isEmpty()) ClanHint("Konabilecek eşya yok.")
        items.take(60).forEach { it2 -> ItemRow(it2) { onPick(it2) } }
    }
}

@Composable
private fun CreateAuctionPopup(vm: GameVm, item: Item, l: AuctionList, onClose: () -> Unit) {
    var price by remember { mutableStateOf("") }
    var hours by remember { mutableStateOf(3) }
    val fee = feeOf(item.level, hours, l)
    val startV = price.toLongOrNull() ?: 0L
    GamePopup("Açık artırmaya koy", onClose) {
        ItemRow(item) {}
        Text("Açılış fiyatı (altın)", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Input keeps only digits and at most 10 of them, so toLongOrNull cannot overflow and
        // gives null only for empty text.
        GameField(price, { price = it.filter { c -> c.isDigit() }.take(10) }, "Örn. 5000", numeric = true)
        Text("Süre", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        GameTabs(listOf("1" to "1 sa", "3" to "3 sa", "6" to "6 sa", "12" to "12 sa"), hours.toString(), { hours = it.toInt() })
        Line("Koyma ücreti", "${fmtN(fee)} altın")
        ClanHint("Ücret iade edilmez. Satılırsa %8 komisyon kesilir. Senin altının: ${fmtN(vm.me?.gold ?: 0L)}")
        // Enabled only for an opening price from 1 to 1,000,000,000 when gold covers the fee and
        // no call is running. The popup closes right after the request is started, before its
        // result is known.
        FancyButton("MÜZAYEDEYE KOY", startV in 1..1_000_000_000L && (vm.me?.gold ?: 0L) >= fee && !vm.busy,
            modifier = Modifier.fillMaxWidth(), fontSize = 16) { vm.auctionCreate(item.id, startV, hours); onClose() }
    }
}

@Composable
private fun AuctionDetailPopup(vm: GameVm, d: AuctionDetail, now: Long, onClose: () -> Unit) {
    val a = d.auction
    // Keyed on id and currentBid, so the field resets to the new minimum after this popup's bid
    // refreshes the detail.
    var amount by remember(a.id, a.currentBid) { mutableStateOf(a.minNextBid.toString()) }
    // Only "Active" counts as live; any other status shows "bitti" whatever endsAt says.
    val live = a.status == "Active"
    GamePopup(a.item.name, onClose) {
        Text("${slotTr(a.item.slot)} • Seviye ${a.item.level} • ${rarityName(a.item.rarity)}", color = C.muted, fontSize = 13.sp)
        MainValueBar(a.item, vm.itemDetail)
        AffixLines(a.item, vm.itemDetail)
        Line("Satıcı", a.sellerName)
        Line("Açılış fiyatı", fmtN(a.startPrice))
        Line("Güncel teklif", if (a.currentBid > 0L) "${fmtN(a.currentBid)} (${a.bidderName ?: "?"})" else "yok")
        Line("Kalan süre", if (live) remain(a.endsAt, now) else "bitti")
        if (live && !a.iAmSeller) {
            if (a.iAmTopBidder) Text("✔ En yüksek teklif sende.", color = C.ok, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            else {
                Text("Teklifin (en az ${fmtN(a.minNextBid)})", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                GameField(amount, { amount = it.filter { c -> c.isDigit() }.take(10) }, "Teklif", numeric = true)
                val v = amount.toLongOrNull() ?: 0L
                // Requires the bid to reach minNextBid and the user's gold to cover the full
                // amount.
                FancyButton("TEKLİF VER", v >= a.minNextBid && (vm.me?.gold ?: 0L) >= v && !vm.busy,
                    modifier = Modifier.fillMaxWidth(), fontSize = 16) { vm.auctionBid(a.id, v) }
                ClanHint("Altının teklif anında düşer; geçilirsen iade edilir. Senin altının: ${fmtN(vm.me?.gold ?: 0L)}")
            }
        } else if (a.iAmSeller) ClanHint("Bu senin eşyan; kendi eşyana teklif veremezsin.")
        // Bid history.
        Text("Teklif geçmişi", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        if (d.bids.isEmpty()) ClanHint("Henüz teklif yok.")
        // Bids are listed in the order the server returned them.
        d.bids.forEach { b ->
            Text("• ${b.bidder}: ${fmtN(b.amount)} altın  (${ago(b.at)})", color = C.muted, fontSize = 12.sp)
        }
    }
}

/*
 * Implements the fixed-price market tab. GameVm extensions wrap the market HTTP endpoints, and
 * MarketScreen switches between browsing listings, managing your own listings, and the trade
 * history. Tapping a row opens ListingPopup, which loads a price chart and buys or cancels.
 * SellPopup picks a kind and key, fetches a price hint and posts the new listing. The selected
 * kind and page live on GameVm, so changing either reloads the buy list through the screen's
 * LaunchedEffect.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.fetchMe
import com.alvotia.app.data.HistoryEntry
import com.alvotia.app.data.Listing
import com.alvotia.app.data.Net
import com.alvotia.app.data.PriceChart
import com.alvotia.app.data.PriceHint
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// ===== Pazar: sabit fiyatlı ilanlar =====
suspend fun GameVm.marketHistory(): List<HistoryEntry> = Net.get("/api/market/history")
/**
 * For items, key is "slot_level", built the same way chartKey builds it, so hints and charts cover
 * every item of that slot and level. For other kinds it is the listing key itself.
 */
suspend fun GameVm.priceHint(kind: String, key: String): PriceHint = Net.get("/api/market/hint?kind=$kind&key=$key")
suspend fun GameVm.priceChart(kind: String, key: String): PriceChart = Net.get("/api/market/chart?kind=$kind&key=$key")
/** Eşya ilanında key eşyanın kimliği, malzemede malzeme adı, parçada seviyesi, premiumda ürün anahtarıdır. */
fun GameVm.marketList(kind: String, key: String, quantity: Int, price: Long) = run(true) {
    // The key's field name depends on kind: "itemId" for items and "material" for every other
    // kind. For example, kind "part" with key "5" sends "material":"5".
    Net.call("POST", "/api/market/list", buildJsonObject {
        put("kind", kind); put(if (kind == "item") "itemId" else "material", key); put("quantity", quantity); put("price", price)
    }.toString())
    // Reloads your own listings and the item list after posting, so the listed goods leave the
    // inventory view and appear on your stall.
    loadMineNow(); reloadItems(); message = "İlan verildi"
}
/**
 * Sends an empty JSON object. fetchMe then refreshes me so the new listingSlots, gold and slot
 * price show up.
 */
fun GameVm.marketSlotBuy() = run(true) { Net.call("POST", "/api/market/slot", "{}"); fetchMe() }

/**
 * Pairs of kind key and tab label, shared by the buy-tab filter and the sell popup.
 */
private val Kinds = listOf("item" to "Eşya", "material" to "Malzeme", "part" to "Parça", "premium" to "Premium")
// Fiyat bilgisinin anahtarı: eşyada yuva ve seviye (her seviye ayrı kart), yoksa malzeme/parça.
private fun chartKey(l: Listing) = l.item?.let { "${it.slot}_${it.level}" } ?: l.material ?: ""

@Composable
fun MarketScreen(vm: GameVm) {
    // Nothing is drawn until the player profile has loaded.
    val me = vm.me ?: return
    var tab by remember { mutableStateOf("buy") }
    var open by remember { mutableStateOf<Listing?>(null) }
    var sell by remember { mutableStateOf(false) }
    // Relaunched whenever the tab, the market kind or the page changes. The history tab loads its
    // own data in HistoryList. Failures are swallowed, so the last loaded data stays on screen.
    LaunchedEffect(tab, vm.marketKind, vm.marketPage) { runCatching { if (tab == "buy") vm.loadMarketNow() else if (tab == "sell") vm.loadMineNow() } }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        GameTabs(listOf("buy" to "Al", "sell" to "İlanlarım", "history" to "Geçmiş"), tab, { tab = it })
        if (me.tradeBanned) ClanHint("Ticaret yasağın var: ${fmtTime(me.tradeBanSeconds)} sonra açılır.")
        when (tab) {
            "buy" -> {
                // Changing the kind resets the page to 0, so a page number from the previous kind
                // is never requested for the new one.
                GameTabs(Kinds, vm.marketKind, { vm.marketKind = it; vm.marketPage = 0 })
                // return@Column ends only the column body; the popups composed after the column
                // still run.
                val m = vm.market ?: run { ClanHint("Yükleniyor…"); return@Column }
                if (m.listings.isEmpty()) ClanHint("Bu türde ilan yok.")
                m.listings.forEach { l -> ListingRow(l) { open = l } }
                if (m.pages > 1) PageNav(m.page, m.pages, { vm.marketPage = it })
            }
            "sell" -> {
                val mine = vm.myListings
                Section("Tezgâhım (${mine.size}/${me.listingSlots})") {
                    ClanHint("Eşya, malzeme ya da parçayı sabit fiyatla sat. Satılınca altın, komisyon düşülerek sana gelir.")
                    // Needs free stall space: 3 listings with 3 slots disables the button.
                    FancyButton("İLAN VER", !vm.busy && !me.tradeBanned && mine.size < me.listingSlots, modifier = Modifier.fillMaxWidth(), fontSize = 15) { sell = true }
                    // Shown only when the server quotes a positive slot price, and enabled only if
                    // gold covers it.
                    if (me.listingSlotPrice > 0) FancyButton("YENİ TEZGÂH YERİ (${fmtN(me.listingSlotPrice)} altın)",
                        !vm.busy && me.gold >= me.listingSlotPrice, modifier = Modifier.fillMaxWidth(), fontSize = 13) { vm.marketSlotBuy() }
                }
                mine.forEach { l -> ListingRow(l) { open = l } }
            }
            else -> HistoryList(vm)
        }
    }
    // One popup serves both cases: the action cancels your own listing or buys someone else's,
    // then closes the popup right after starting the request.
    open?.let { l -> ListingPopup(vm, l, { open = null }) { if (l.mine) vm.cancel(l) else vm.buy(l); open = null } }
    if (sell) SellPopup(vm) { sell = false }
}

@Composable
private fun ListingRow(l: Listing, onClick: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Item listings reuse the inventory row; other kinds get an icon and a generated name
        // instead.
        if (l.item != null) ItemRow(l.item, onClick)
        else ClanRow(onClick = onClick) {
            if (l.kind == "premium") PremiumCell(l.material ?: "", l.quantity, 40.dp)
            else GIcon(if (l.kind == "part") R.drawable.crate_craft else matIcon(l.material ?: ""), 36.dp)
            Text(listingName(l), color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // powerDelta is omitted when null or 0. For example, +5 prints " • ▲5 güç" and −3 prints "
        // • ▼3 güç". Your own listings are colored with C.ok.
        Text("${fmtN(l.price)} altın • ${l.sellerName}${l.sellerTitle?.let { " ($it)" } ?: ""} • ⏳ ${fmtTime(l.secondsLeft)}" +
            (l.powerDelta?.takeIf { it != 0 }?.let { if (it > 0) " • ▲$it güç" else " • ▼${-it} güç" } ?: ""),
            color = if (l.mine) C.ok else C.gold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The elvis operator binds looser than +, so the fallback is the whole quantity-and-name string.
 * For example, a part with quantity 3 and material "5" gives "3 × Craft malzemesi Sv 5", because a
 * part's material holds its level.
 */
private fun listingName(l: Listing) = l.item?.name ?: "${l.quantity} × " + when (l.kind) {
    "part" -> "Craft malzemesi Sv ${l.material}"
    "premium" -> premiumName(l.material ?: "")
    else -> matName(l.material ?: "")
}

@Composable
private fun ListingPopup(vm: GameVm, l: Listing, onClose: () -> Unit, onAct: () -> Unit) {
    var chart by remember { mutableStateOf<PriceChart?>(null) }
    // Fetched once per listing id. A failure leaves chart null, and the price-history block is
    // then not drawn.
    LaunchedEffect(l.id) { chart = runCatching { vm.priceChart(l.kind, chartKey(l)) }.getOrNull() }
    GamePopup(listingName(l), onClose) {
        l.item?.let { ItemRow(it) {} }
        Line("Fiyat", "${fmtN(l.price)} altın")
        // The seller sees the commission-adjusted payout; buyers see the seller's name instead.
        if (l.mine) Line("Eline geçecek", "${fmtN(l.sellerReceives)} altın") else Line("Satıcı", l.sellerName)
        chart?.let { PriceChartBox(it) }
        // The buy button needs a loaded profile: a null me counts as banned and as zero gold, so
        // the button stays disabled.
        if (l.mine) FancyButton("İLANI KALDIR", !vm.busy, primary = false, modifier = Modifier.fillMaxWidth(), fontSize = 15) { onAct() }
        else FancyButton("SATIN AL", !vm.busy && !(vm.me?.tradeBanned ?: true) && (vm.me?.gold ?: 0L) >= l.price, primary = true,
            modifier = Modifier.fillMaxWidth(), fontSize = 15) { onAct() }
    }
}

@Composable
private fun PriceChartBox(ch: PriceChart) {
    Text("Fiyat geçmişi", color = C.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    // At least two points are needed to draw a segment; with fewer, only the hint text appears.
    if (ch.points.size > 1) {
        // coerceAtLeast(1) keeps the divisor nonzero when every average is 0.
        val max = ch.points.maxOf { it.average }.coerceAtLeast(1L).toFloat()
        Canvas(Modifier.fillMaxWidth().height(80.dp)) {
            // The step puts the first point at x=0 and the last at the full width: 5 points on 400
            // px gives a step of 100.
            val step = size.width / (ch.points.size - 1)
            ch.points.zipWithNext().forEachIndexed { i, (a, b) ->
                drawLine(Color(0xFFF0C050), Offset(i * step, size.height * (1f - a.average / max)),
                    Offset((i + 1) * step, size.height * (1f - b.average / max)), strokeWidth = 3f)
            }
        }
    } else ClanHint("Yeterli satış yok.")
    ch.lastSale?.let { Line("Son satış", fmtN(it)) }
    ch.avg7?.let { Line("7 gün ortalaması", fmtN(it)) }
    // Shown only when both low and high are present.
    if (ch.low != null && ch.high != null) Line("En düşük / en yüksek", "${fmtN(ch.low)} / ${fmtN(ch.high)}")
    ch.cheapest?.let { Line("En ucuz ilan", fmtN(it)) }
}

@Composable
private fun SellPopup(vm: GameVm, onClose: () -> Unit) {
    val me = vm.me ?: return
    var kind by remember { mutableStateOf("item") }
    var key by remember { mutableStateOf<String?>(null) }
    var qty by remember { mutableStateOf("1") }
    var price by remember { mutableStateOf("") }
    var hint by remember { mutableStateOf<PriceHint?>(null) }
    // Only unequipped, unlocked items that are not already in the market can be listed.
    val items = vm.inventory.filter { !it.equipped && !it.locked && it.location != "Market" }
    // Anahtarın satılabilir adedi: eşyada 1.
    val have = when (kind) {
        "item" -> 1
        "material" -> key?.let { me.materials.get(it) } ?: 0
        "premium" -> vm.store?.products?.firstOrNull { it.key == key }?.owned ?: 0
        else -> me.craftMaterials.firstOrNull { it.level.toString() == key }?.count ?: 0
    }
    // Store products are loaded only when the premium tab is chosen, since have and the chips read
    // vm.store.
    LaunchedEffect(kind) { if (kind == "premium") vm.loadStore() }
    // The hint is cleared first, so a hint for a previous key never shows beside a new one. A null
    // key makes no request.
    LaunchedEffect(kind, key) {
        hint = null
        val k = if (kind == "item") items.firstOrNull { it.id == key }?.let { "${it.slot}_${it.level}" } else key
        if (k != null) hint = runCatching { vm.priceHint(kind, k) }.getOrNull()
    }
    // Quantity is fixed at 1 for items. Empty or non-numeric text becomes 0, which keeps the list
    // button disabled.
    val q = if (kind == "item") 1 else qty.toIntOrNull() ?: 0
    val p = price.toLongOrNull() ?: 0L
    GamePopup("İlan ver", onClose) {
        // Keys mean different things per kind, so switching kind clears the selection.
        GameTabs(Kinds, kind, { kind = it; key = null })
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Chips are drawn only for stock the player holds; item kind has no chips because its
            // items are listed below.
            when (kind) {
                "item" -> {}
                "material" -> MatKeys.filter { me.materials.get(it) > 0 }.forEach { k ->
                    FancyButton("${matName(k)} (${me.materials.get(k)})", primary = key == k, fontSize = 12, height = 34.dp, compact = true) { key = k }
                }
                "premium" -> vm.store?.products?.filter { it.owned > 0 }?.forEach { p ->
                    FancyButton("${p.name} (${p.owned})", primary = key == p.key, fontSize = 12, height = 34.dp, compact = true) { key = p.key }
                }
                else -> me.craftMaterials.filter { it.count > 0 }.forEach { c ->
                    FancyButton("Sv ${c.level} (${c.count})", primary = key == "${c.level}", fontSize = 12, height = 34.dp, compact = true) { key = "${c.level}" }
                }
            }
        }
        if (kind == "item") {
            if (items.isEmpty()) ClanHint("Satılabilecek eşya yok.")
            // At most 60 items are shown. Once one is picked the others are hidden, and tapping it
            // again clears the pick.
            items.take(60).forEach { i -> if (key == null || key == i.id) ItemRow(i) { key = if (key == i.id) null else i.id } }
        } else GameField(qty, { qty = it.filter { c -> c.isDigit() }.take(6) }, "Adet (en çok $have)", numeric = true)
        // Up to 10 digits, which always fits a Long, so toLongOrNull fails only on empty text.
        GameField(price, { price = it.filter { c -> c.isDigit() }.take(10) }, "Toplam fiyat (altın)", numeric = true)
        hint?.let { h -> ClanHint(h.average?.let { "Ortalama fiyat: ${fmtN(it)} altın (${h.samples} satış)" } ?: "Bu tür için fiyat bilgisi yok.") }
        // The !! below depends on this enabled condition requiring key != null. For example, with
        // have = 4, a quantity of "5" keeps the button disabled.
        FancyButton("İLANA KOY", key != null && q in 1..have && p > 0 && !vm.busy, primary = true, modifier = Modifier.fillMaxWidth(), fontSize = 15) {
            vm.marketList(kind, key!!, q, p); onClose()
        }
    }
}

@Composable
private fun HistoryList(vm: GameVm) {
    var h by remember { mutableStateOf<List<HistoryEntry>?>(null) }
    // A failed request becomes an empty list, so the screen shows "no trades yet" instead of
    // loading forever.
    LaunchedEffect(Unit) { h = runCatching { vm.marketHistory() }.getOrNull() ?: emptyList() }
    val list = h ?: run { ClanHint("Yükleniyor…"); return }
    Section("Satış geçmişi") {
        if (list.isEmpty()) ClanHint("Henüz alım satım yok.")
        list.forEach { e ->
            Text("${if (e.type == "sold") "Sattın" else "Aldın"}: ${e.title} • ${fmtN(e.amount)} altın • ${e.counterparty} (${ago(e.at)})",
                color = if (e.type == "sold") C.ok else C.text, fontSize = 12.sp)
        }
    }
}

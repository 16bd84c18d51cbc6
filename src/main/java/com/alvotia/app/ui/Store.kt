/*
 * Builds the premium store UI in Compose: a store screen for buying products with credits, a
 * premium bag for owned items, and an AFK duration picker. All three read the same vm.store
 * snapshot, ask for it once through vm.loadStore(), and act through GameVm calls (buyStore,
 * usePremium, saveAfkChoice) or its afkExtender and storeCatRequest fields. Product keys drive
 * presentation: the helpers map a key to a display name, sprite, fallback emoji and frame color,
 * and PremiumCell combines these into one tile. The store screen filters products by the selected
 * category tab and sends a purchase through a confirmation popup before calling the view model.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.data.StoreProductRow

/** Premium ürünün adı: önce mağaza listesindeki ad, yoksa anahtarından. */
fun premiumName(key: String, vm: GameVm? = null): String {
    // Önce mağaza listesindeki ürünün adı.
    val sv = vm?.store?.products?.firstOrNull { it.key == key }?.name
    // A name from the loaded store list wins. The key parsing below is only the fallback, and it
    // also runs when vm is null or no store is loaded yet.
    if (sv != null) return sv
    // Keys are underscore-separated parts: the first picks the family, the second the variant and
    // the third the duration, e.g. "sub_inv_14" splits into ["sub","inv","14"].
    val p = key.split("_")
    // Dispatches on the first part only, e.g. "afk_6" becomes "AFK Uzatıcı 6 Saat" and "battery"
    // becomes "Batarya"; an unknown family returns the raw key.
    return when (p.firstOrNull()) {
        "battery" -> "Batarya"
        "afk" -> "AFK Uzatıcı ${p.getOrNull(1)} Saat"
        "sub" -> {
            // An unknown second part falls back to the whole key, and the duration suffix is still
            // appended to it.
            val n = when (p.getOrNull(1)) {
                "inv" -> "Envanter +20"; "sto" -> "Depo +80"; "app" -> "Demirci Çırağı"
                "master" -> "Demirci Ustası"; "stall" -> "Tezgâh +3"; "clan" -> "Klan +20 Üye"
                "noads" -> "Reklamsız"; else -> key
            }
            // Only a third part of exactly "14" means 14 days; any other value, or none, reads as
            // one month, so "sub_clan_30" becomes "Klan +20 Üye 1 Ay".
            n + " " + if (p.getOrNull(2) == "14") "14 Gün" else "1 Ay"
        }
        else -> key
    }
}

/** Ürünün sprite'ı (res/drawable/prem_*), yoksa null. */
private fun premiumIcon(key: String): Int? = when {
    // Subscription families match by substring, so every duration variant (e.g. "sub_inv_14" and
    // "sub_inv_30") shares one sprite. The rest need an exact key, so an unlisted key such as
    // another afk hour count returns null and the cell falls back to an emoji.
    key.contains("_noads_") -> R.drawable.prem_sub_noads
    key.contains("_inv_") -> R.drawable.prem_sub_inv
    key.contains("_sto_") -> R.drawable.prem_sub_sto
    key.contains("_app_") -> R.drawable.prem_sub_app
    key.contains("_master_") -> R.drawable.prem_sub_master
    key.contains("_stall_") -> R.drawable.prem_sub_stall
    key.contains("_clan_") -> R.drawable.prem_sub_clan
    key == "battery" -> R.drawable.prem_battery
    key == "afk_4" -> R.drawable.prem_afk_4
    key == "afk_6" -> R.drawable.prem_afk_6
    key == "afk_8" -> R.drawable.prem_afk_8
    key == "afk_10" -> R.drawable.prem_afk_10
    key == "afk_12" -> R.drawable.prem_afk_12
    key == "scout_boss" -> R.drawable.prem_scout_boss
    key == "scout_mine" -> R.drawable.prem_scout_mine
    key == "rw_afk_plus" -> R.drawable.prem_rw_afk_plus
    key == "rw_afk_minus" -> R.drawable.prem_rw_afk_minus
    key == "rw_boss" -> R.drawable.prem_rw_boss
    key == "rw_boss_energy" -> R.drawable.prem_rw_boss_energy
    key == "rw_craft" -> R.drawable.prem_rw_craft
    key == "rw_quest_reroll" -> R.drawable.prem_rw_quest_reroll
    key == "rw_weekly_reroll" -> R.drawable.prem_rw_weekly_reroll
    else -> null
}

/** Sprite yoksa kullanılan emoji. */
private fun premiumEmoji(key: String): String = when {
    // Checked first, so every afk key gets the hourglass whatever its hour count.
    key.startsWith("afk") -> "⏳"
    key == "battery" -> "🔋"
    // Unlike the other subscription checks, this one has no surrounding underscores, so any key
    // containing noads matches.
    key.contains("noads") -> "🚫"
    key.contains("_inv_") -> "🎒"
    key.contains("_sto_") -> "📦"
    key.contains("_app_") -> "🔨"
    key.contains("_master_") -> "⚒️"
    key.contains("_stall_") -> "🏪"
    key.contains("_clan_") -> "🛡️"
    else -> "⭐"
}

/** Premium kart çerçeve rengi (ürün ailesine göre). */
private fun premiumColor(key: String): Color = when {
    // The scout keys are exact matches tested before the prefix rules. Anything unmatched,
    // including use items and the other subscriptions, gets the gold default frame.
    key == "scout_boss" -> Color(0xFFB36AE0)
    key == "scout_mine" -> Color(0xFFC98A4A)
    key.startsWith("afk") -> Color(0xFF5AA7E0)
    key == "battery" -> Color(0xFF38D6F0)
    key.startsWith("sub_noads") -> Color(0xFFE0605A)
    key.startsWith("sub_inv") || key.startsWith("sub_sto") -> Color(0xFF6FBF73)
    else -> Color(0xFFE6B84F)
}

/** Premium varlık hücresi — sprite ya da emoji. Sağ alt x<adet>;
 *  gün süreli ürünlerde sol üstte "14g"/"30g". AFK uzatıcılarında etiket yok. */
@Composable
fun PremiumCell(key: String, qty: Int, size: Dp, modifier: Modifier = Modifier, selected: Boolean = false) {
    // The corner radius scales with the tile, e.g. 54.dp gives about 7.56.dp.
    val shape = RoundedCornerShape(size * 0.14f)
    // The frame color is drawn as a top-to-bottom gradient from full strength to half alpha.
    val frame = premiumColor(key)
    Box(
        modifier = modifier.size(size).clip(shape)
            .background(Brush.verticalGradient(listOf(Color(0xFF55412D), Color(0xFF2A2016))))
            .border(2.dp, Brush.verticalGradient(listOf(frame, frame.copy(alpha = 0.5f))), shape),
        contentAlignment = Alignment.Center,
    ) {
        // The sprite fills 82% of the tile; the emoji fallback is sized at 46% of the tile's dp
        // value, taken as sp.
        val icon = premiumIcon(key)
        if (icon != null) {
            Image(painterResource(icon), null, Modifier.size(size * 0.82f))
        } else {
            Text(premiumEmoji(key), fontSize = (size.value * 0.46f).sp)
        }
        val tag = when {
            // The afk check must come first: afk keys end in an hour count, so a key like "afk_14"
            // would otherwise be tagged as 14 days.
            key.startsWith("afk_") -> ""
            key.endsWith("_14") -> "14g"          // süreli abonelik/gün hakkı
            key.endsWith("_30") -> "30g"
            else -> ""
        }
        // Label sizes scale with the tile but are clamped: at 54.dp the tag is 10.8sp (range 9–13)
        // and the count is 11.88sp (range 10–14).
        if (tag.isNotEmpty()) {
            Text(tag, modifier = Modifier.align(Alignment.TopStart).padding(start = 4.dp, top = 2.dp),
                color = Color.White, fontSize = (size.value * 0.20f).coerceIn(9f, 13f).sp, fontWeight = FontWeight.Bold)
        }
        // The count is always shown, including x0.
        Text("x$qty", modifier = Modifier.align(Alignment.BottomEnd).padding(end = 4.dp, bottom = 2.dp),
            color = Color.White, fontSize = (size.value * 0.22f).coerceIn(10f, 14f).sp, fontWeight = FontWeight.Bold)
        // Drawn last so the translucent green overlay and check mark sit above the sprite and
        // labels; matchParentSize keeps the overlay from enlarging the Box.
        if (selected) {
            Box(Modifier.matchParentSize().background(Color(0x883DBE6A)), contentAlignment = Alignment.Center) {
                Text("✓", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Formats remaining seconds with integer division, keeping only the two largest units: 90061 gives
 * "1 gün 1 sa", 3725 gives "1 sa 2 dk", and anything under 60 gives "0 dk".
 */
private fun leftText(sec: Int): String = when {
    sec >= 86400 -> "${sec / 86400} gün ${(sec % 86400) / 3600} sa"
    sec >= 3600 -> "${sec / 3600} sa ${(sec % 3600) / 60} dk"
    else -> "${sec / 60} dk"
}

/**
 * Shows credits, active subscriptions, category tabs with a help text for each category, and the
 * products of the chosen tab. A purchase is parked in buy until the popup confirms it.
 */
@Composable
fun StoreScreen(vm: GameVm) {
    var cat by remember { mutableStateOf("sub") }   // sub | afk | scout | use | battery
    var buy by remember { mutableStateOf<StoreProductRow?>(null) }   // satın alma onayı bekleyen ürün
    // Runs once when the screen enters composition. Until vm.store is set, credits read 0 and a
    // loading line appears.
    LaunchedEffect(Unit) { vm.loadStore() }
    val store = vm.store

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Kredi şeridi
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF2A2016)).border(2.dp, Color(0xFFE6B84F), RoundedCornerShape(12.dp)).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text("PREMİUM KREDİ", fontSize = 12.sp, color = C.muted)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Image(painterResource(R.drawable.prem_gem), null, Modifier.size(34.dp))
                    // Credits fall back to 0 while the store is null.
                    Text("${store?.credits ?: 0}", fontSize = 26.sp, fontWeight = FontWeight.Bold, color = C.gold)
                }
            }
            Text("Kredi şimdilik yönetici tarafından verilir.", fontSize = 11.sp, color = C.muted,
                modifier = Modifier.width(150.dp), textAlign = TextAlign.End)
        }

        // Aktif abonelikler
        if (!store?.subs.isNullOrEmpty()) {
            GoldTitle("AKTİF ABONELİKLER", size = 14)
            // The emptiness check above guarantees store is non-null here, so the !! does not
            // throw.
            store!!.subs.forEach { s ->
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color(0xFF1F3A26)).padding(8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top,
                ) {
                    Text(s.name, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color(0xFF9EE6A8))
                    Text("kalan ${leftText(s.secondsLeft)}", fontSize = 13.sp, color = Color(0xFF9EE6A8))
                }
            }
        }

        // Dışarıdan bir kategori istendiyse o sekmeyi açar.
        androidx.compose.runtime.LaunchedEffect(vm.storeCatRequest) {
            // Consumes a category requested from elsewhere by switching the tab and clearing the
            // request, so it is applied once. The reset retriggers the effect with null, which
            // then does nothing.
            vm.storeCatRequest?.let { cat = it; vm.storeCatRequest = null }
        }
        // Kategori sekmeleri.
        GameTabs(
            listOf("sub" to "Abonelik", "afk" to "AFK", "scout" to "Küre", "use" to "Kullan", "battery" to "Batarya"),
            cat, { cat = it }
        )

        // Products are matched to the current tab by category; with no store loaded the list is
        // empty.
        val filtered = store?.products?.filter { it.category == cat } ?: emptyList()
        // Each tab gets its own explanatory text, and only one of these conditions holds at a
        // time.
        if (cat == "sub") Text(
            "Satın alınınca Premium çantana kupon olarak girer; Kullan'a basınca süre başlar (aktifken eklenir). 14 gün ya da 1 ay.",
            fontSize = 12.sp, color = C.muted
        )
        if (cat == "afk") Text(
            "AFK başlatırken uzatıcı seç: o seans 2 saat yerine seçtiğin saat kadar sürer. Pazarda satılabilir.",
            fontSize = 12.sp, color = C.muted
        )
        if (cat == "scout") Text(
            "Boss Küresi: harita detayında kullan, o haritada bossa denk gelme şansı 10 kat olur; boss çıkınca küre kırılır, tekrar kullanabilirsin. Maden Küresi: haritanın madenini bulma şansı 10 kat (maden başına 1 kez). Pazarda satılabilir.",
            fontSize = 12.sp, color = C.muted
        )
        if (cat == "use") Text(
            "Elmasla yapılan işler burada satılır: ürünü al, ilgili ekranda (Boss, AFK paneli, Taverna, Demirci) düğmeye basınca kullanılır. Pazarda satılabilir.",
            fontSize = 12.sp, color = C.muted
        )
        if (cat == "battery") Text(
            "Batarya açılınca 32 şarj parçası verir (8 takılı eşyayı baştan sona doldurur). Pazarda satılabilir.",
            fontSize = 12.sp, color = C.muted
        )
        // Affordability compares credits (0 while loading) with the price. Tapping only stores the
        // product in buy; the popup's confirm clears buy first, then calls vm.buyStore with
        // quantity 1.
        filtered.forEach { p ->
            ProductRow(p, canAfford = (store?.credits ?: 0) >= p.price, busy = vm.busy, onBuy = { buy = p })
        }
        if (store == null) Text("Yükleniyor…", color = C.muted)
        Text("Reklamsız aboneliği: oyunda henüz reklam yok; abonelik reklam geldiğinde otomatik geçerli olur.",
            fontSize = 11.sp, color = C.muted)
    }

    // Satın alma onayı.
    buy?.let { p ->
        ConfirmPopup(
            "Satın alınsın mı?",
            "${p.name}\n${p.price} kredi harcanır, ürün Premium çantana girer.",
            confirmText = "Satın al",
            onConfirm = { buy = null; vm.buyStore(p.key, 1) }, onDismiss = { buy = null }
        )
    }
}

/**
 * One purchasable product: tile, name, description, owned count and a price button.
 */
@Composable
private fun ProductRow(p: StoreProductRow, canAfford: Boolean, busy: Boolean, onBuy: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(Brush.verticalGradient(listOf(Color(0xFF3A2C1E), Color(0xFF1F160D))))
            .border(1.5.dp, Color(0xFF6B4F2A), RoundedCornerShape(10.dp)).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A negative owned count is shown as x0.
        PremiumCell(p.key, p.owned.coerceAtLeast(0), 54.dp)
        Column(Modifier.weight(1f)) {
            Text(p.name, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = C.text)
            Text(p.desc, fontSize = 11.sp, color = C.muted, lineHeight = 14.sp)
            // The bag line appears only when at least one is owned.
            if (p.owned > 0) Text("Çantanda: ${p.owned}", fontSize = 11.sp, color = Color(0xFF9EE6A8))
        }
        // The button is disabled while unaffordable or while vm.busy, and its primary styling
        // follows affordability alone.
        FancyButton("💎 ${p.price}", onClick = { onBuy() },
            enabled = canAfford && !busy,
            modifier = Modifier.width(92.dp), fontSize = 14, height = 46.dp, primary = canAfford)
    }
}

/**
 * Lists active subscriptions and every product with a positive owned count. Only items used from
 * this screen get a KULLAN button.
 */
@Composable
fun PremiumBagScreen(vm: GameVm) {
    LaunchedEffect(Unit) { vm.loadStore() }
    val store = vm.store
    // The bag has no list of its own: it is store.products narrowed to entries with owned above
    // zero.
    val owned = store?.products?.filter { it.owned > 0 } ?: emptyList()
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        GoldTitle("PREMİUM ÇANTA", size = 16)
        if (!store?.subs.isNullOrEmpty()) {
            // The check above ensures store is non-null, so the !! does not throw.
            store!!.subs.forEach { s ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color(0xFF1F3A26)).padding(8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("✔ ${s.name}", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color(0xFF9EE6A8))
                    Text("kalan ${leftText(s.secondsLeft)}", fontSize = 13.sp, color = Color(0xFF9EE6A8))
                }
            }
        }
        if (owned.isEmpty()) Text("Premium çantan boş. Şehir → Mağaza'dan ürün alabilir ya da Pazar → Premium'dan satın alabilirsin.",
            fontSize = 13.sp, color = C.muted)
        owned.forEach { p ->
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Color(0xFF2A2016))
                    .border(1.5.dp, Color(0xFF6B4F2A), RoundedCornerShape(10.dp)).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                PremiumCell(p.key, p.owned, 54.dp)
                Column(Modifier.weight(1f)) {
                    Text(p.name, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = C.text)
                    // For afk, scout and use items, the text says where they are used instead of
                    // showing the product description.
                    val desc = when (p.category) {
                        "afk" -> "AFK başlatırken seç (Harita)."
                        "scout" -> "Harita detayında kullan (Şehir Dışı → harita)."
                        "use" -> "İlgili ekrandaki düğmeyle kullanılır."
                        else -> p.desc
                    }
                    Text(desc, fontSize = 11.sp, color = C.muted, lineHeight = 14.sp)
                }
                // AFK, küre ve kullan ürünleri başka ekranlardan kullanılır; burada düğme yok.
                if (p.category != "afk" && p.category != "scout" && p.category != "use") {
                    // Reached only for categories other than afk, scout and use, such as sub and
                    // battery; the button is disabled while vm.busy.
                    FancyButton("KULLAN", onClick = { vm.usePremium(p.key) }, enabled = !vm.busy, modifier = Modifier.width(92.dp),
                        fontSize = 14, height = 46.dp, primary = true)
                }
            }
        }
        // An optional note from the store is shown last, in gold.
        store?.note?.let { Text(it, fontSize = 12.sp, color = C.gold) }
    }
}

/** AFK başlatmadan önce süre seçimi: hazır 1/2 saat veya çantadaki uzatıcılar. */
@Composable
fun AfkDurationPicker(vm: GameVm) {
    // Loads the store once so the owned extender counts are current.
    LaunchedEffect(Unit) { vm.loadStore() }
    val store = vm.store
    // Extenders are the afk-category products, ordered by their hours.
    val ext = store?.products?.filter { it.category == "afk" }?.sortedBy { it.hours } ?: emptyList()
    // Seçili süre: uzatıcı seçiliyse onun saati, değilse hazır süre.
    val chosenHr = if (vm.afkExtender > 0) vm.afkExtender else (vm.afkChoice / 3600)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Shows the extender's hours when one is selected, otherwise the preset converted from
        // seconds, e.g. afkChoice 7200 gives 2.
        Text("KAÇ SAATLİK AFK? (seçili: $chosenHr saat)", fontSize = 13.sp, fontWeight = FontWeight.Bold,
            color = C.gold, fontFamily = display)
        // Hazır seçenekler — eşit genişlik (weight 1).
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // Presets are in seconds. A preset counts as selected only while no extender is
            // chosen, and picking one clears afkExtender before saving the choice.
            listOf(3600 to "1 SAAT", 7200 to "2 SAAT").forEach { (s, lab) ->
                val on = vm.afkExtender == 0 && vm.afkChoice == s
                FancyButton(lab, onClick = { vm.afkExtender = 0; vm.saveAfkChoice(s) },
                    primary = on, modifier = Modifier.weight(1f), fontSize = 14, height = 44.dp)
            }
        }
        // Uzatıcılı seçenekler — 3'lü ızgara, her kutu aynı boyda.
        ext.chunked(3).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                // Each extender button is enabled only when at least one is owned, and picking it
                // stores its hours in afkExtender, which overrides the preset. With five
                // extenders, chunked(3) gives rows of 3 and 2, and the second row gets one Spacer
                // so every button keeps the same width.
                row.forEach { p ->
                    val on = vm.afkExtender == p.hours
                    FancyButton(
                        "${p.hours} SAAT\n${if (p.owned > 0) "${p.owned} adet" else "yok"}",
                        onClick = { vm.afkExtender = p.hours },
                        enabled = p.owned > 0, primary = on,
                        modifier = Modifier.weight(1f), fontSize = 14, height = 52.dp
                    )
                }
                // Son satır 3'e tamamlanmıyorsa boşluklarla doldurulur.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/*
 * Composable crates tab. It loads the bag on entry and shows one cell per crate kind, plus an
 * open-all button when more than one crate is held in total. It then shows the last opening's
 * result, paged 12 items at a time. Two overlays sit above the scrolling column. The page state is
 * keyed on openCounter, and sel carries the id of a tapped result item into the popup at the end.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm

/** Kasalar sekmesi: kasalar, tek tek ya da topluca açma, açım sonucu (sayfalı) ve değerli eşya gösterimi. */
@Composable
fun CratesScreen(vm: GameVm) {
    // With the Unit key this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadBag() }
    // Her açımda sonuç ilk sayfadan başlar.
    val page = remember(vm.openCounter) { mutableIntStateOf(0) }
    val sel = remember { mutableStateOf("") }
    // Counts are summed across kinds: kinds with 3 and 1 crates give 4, so the button reads (4). A
    // single crate gives 1 and hides the button.
    val total = vm.crates.sumOf { it.count }
    // The Box has a fixed height so that the overlays composed after the Column draw over the
    // scrolling content.
    Box(Modifier.fillMaxWidth().height(localAvailDp.current.dp)) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 10.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (vm.crates.isEmpty()) Text("Açılacak kasan yok. AFK savaşlarından ve bosslardan kasa düşer.", color = C.muted, fontSize = 13.sp)
            FlowRow(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) { CratesCellsContent(vm)(this) }
            if (total > 1) FancyButton("HEPSİNİ AÇ ($total)", primary = true, enabled = !vm.busy, modifier = Modifier.fillMaxWidth(),
                height = 48.dp) { vm.openCrates(null) }
            vm.crateResult?.let { r ->
                val items = r.results.mapNotNull { it.item }
                val per = 12
                // Page count is a ceiling division: 25 items give (25 + 11) / 12 = 3 pages, and 0
                // items give 0. Results without an item are passed apart from the items.
                CratesResultContent(r, items, items.count { isValuable(it) }, r.results.filter { it.item == null },
                    (items.size + per - 1) / per, per, page, vm, sel)(this)
            }
        }
        // The opening animation shows only while the vm is busy and a crate kind has been set by
        // openCrates.
        if (vm.busy) vm.crateOpening?.let { ChestOpenOverlay(it) }
        RareRevealOverlay(vm)
    }
    // Karoya dokunulan eşyanın detayı (çantaya girmişse).
    vm.inventory.firstOrNull { it.id == sel.value }?.let { ItemPopup(vm, it, "inventory") { sel.value = "" } }
}

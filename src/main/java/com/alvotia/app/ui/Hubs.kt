package com.alvotia.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alvotia.app.GameVm

// ═══════════════════ MENÜ TEMİZLEME — ALT SEKME (HUB) SİSTEMİ ════════════════════

// Hub içindeki alt sekme satırının kapladığı ~46dp. Hub ebeveyn availDp'yi bu kadar
// daraltır ki ekranlar kendi içeriklerini şişirmesin.
private const val HUB_TABROW_USED_DP = 46f

// Bir hub'ın alt sekmesini tutar: dışarıdan gelen hubRequest geçerliyse
// uygulanıp tüketilir. Geçersiz değerler yok sayılır.
@Composable
fun rememberSub(vm: GameVm, default: String, valid: Set<String>): MutableState<String> {
    val sub = remember { mutableStateOf(default) }
    LaunchedEffect(vm.hubRequest) {
        val req = vm.hubRequest
        // An invalid request is left in place rather than cleared, so this hub ignores it.
        // Clearing a valid one re-runs the effect with null, which does nothing.
        if (req != null && req in valid) { sub.value = req; vm.hubRequest = null }
    }
    return sub
}

// ──── Çanta — Envanter / Depo / Kasalar / Premium ──────────────────────────

@Composable
fun BagHub(vm: GameVm) {
    val sub = rememberSub(vm, "bag", setOf("bag", "sto", "crates", "premium"))
    // Sums the counts of every crate entry. An empty list gives 0, so the tab shows just
    // "Kasalar".
    val crateN = vm.crates.sumOf { it.count }    // toplam kasa adedi (sekme adında göster)
    Column(Modifier.fillMaxWidth()) {
        BoldTabs(listOf("bag" to "Envanter", "sto" to "Depo",
            "crates" to if (crateN > 0) "Kasalar ($crateN)" else "Kasalar", "premium" to "Premium"),
            sub.value, { sub.value = it }, Modifier.padding(horizontal = 8.dp, vertical = 4.dp))
        // Children see the available height minus the 46dp tab row.
        CompositionLocalProvider(localAvailDp provides (localAvailDp.current - HUB_TABROW_USED_DP)) {
            if (sub.value == "crates") CratesScreen(vm)
            else if (sub.value == "premium") PremiumBagScreen(vm)
            else BagScreen(vm, sub.value)   // seçili "bag"/"sto" sekmesini açar
        }
    }
}

package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanDetail

// Kitchen tab of the clan screen: the loading hint, the clan kitchen summary and the
// list of kitchen buffs with their craft, depot, claim and self-eat actions.
@Composable
private fun KitchenTab(vm: GameVm, c: ClanDetail) {
    // Mutfak sekmesi açıkken 20 sn'de bir sessiz arka plan yenilemesi (loading siyah ekran yok).
    PollWhileVisible(vm.me?.worldId, 20_000L) { loadKitchenQuiet(vm) }
    val kz = vm.kitchen
    // Nothing below renders until the kitchen data has loaded.
    if (kz == null) { ClanHint("Yükleniyor…"); return }
    Section("Klan mutfağı") {
        ClanHint("Yetkili yemek üretir (bedel klan kasasından) ve depoya koyar. Üyeler her yemekten günde 1 tane alır; depoda yoksa kendi altınınla da yiyebilirsin (bağış sayılmaz). Etkisi ${kz.hours} saat sürer.")
        Line("Klan kasası", "${fmtN(kz.clanGold)} altın")
    }
    for (b in kz.buffs) {
        Section("${b.name} • +%${b.value} ${b.effect}") {
            Line("Mutfakta / depoda", "${b.kitchen} / ${b.depot}")
            b.myUntil?.let { Text("Aktif: ${leftText(it)} kaldı", color = C.ok, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
            if (kz.canCraft) {
                // Üçlü üretim: ×1 / ×5 + depoya taşı.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    FancyButton("ÜRET ×1\n${fmtN(b.cost)}", kz.clanGold >= b.cost && !vm.busy, false, Modifier.weight(1f), 11, 48.dp) { kitchenCraft(vm, b.id, 1) }
                    // Needs five times the unit cost in the clan treasury, e.g. cost 200 requires
                    // 1000 gold.
                    FancyButton("ÜRET ×5\n${fmtN(b.cost * 5)}", kz.clanGold >= b.cost * 5 && !vm.busy, false, Modifier.weight(1f), 11, 48.dp) { kitchenCraft(vm, b.id, 5) }
                    // Moves the whole kitchen stock to the depot at once; disabled when nothing is
                    // in the kitchen.
                    FancyButton("DEPOYA AT\n(${b.kitchen})", b.kitchen > 0 && !vm.busy, false, Modifier.weight(1f), 11, 48.dp) { kitchenToDepot(vm, b.id, b.kitchen) }
                }
            }
            // Önce depodan al, altında kendi paranla ye.
            FancyButton(if (!b.canClaimToday) "BUGÜN ALDIN" else "AL VE YE", b.depot > 0 && b.canClaimToday && !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp) { kitchenClaim(vm, b.id) }
            // Keyed by buff id so the popup flag belongs to this buff and resets if the row shows
            // a different buff.
            var confirmSelf by remember(b.id) { mutableStateOf(false) }
            // Enabled only while today's claim is unused and the player's own gold covers the
            // cost; a null player counts as 0 gold, so the button stays disabled. Tapping only
            // opens the confirmation.
            FancyButton(if (b.canClaimToday) "KENDİ PARAMLA YE · ${fmtN(b.cost)}" else "BUGÜN ALDIN", b.canClaimToday && vm.me.let { it?.gold ?: 0L } >= b.cost && !vm.busy, false, Modifier.fillMaxWidth(), 13, 44.dp) { confirmSelf = true }
            if (confirmSelf) {
                ConfirmPopup("Kendi altınınla yiyelim mi?",
                    "${b.name}: ${fmtN(b.cost)} altın kendi cebinden düşer (klana bağış sayılmaz). Etki ${kz.hours} saat sürer; bugünkü hakkın kullanılır.", "Ye",
                    onConfirm = { confirmSelf = false; kitchenSelf(vm, b.id) }, onDismiss = { confirmSelf = false })
            }
        }
    }
}

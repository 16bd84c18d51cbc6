package com.alvotia.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.Item

// Lets the player pick an inventory item (not equipped, not locked, not on the market) to put into the clan depot.
@Composable
private fun PutItemPopup(vm: GameVm, onClose: () -> Unit) {
    // Keep this filter in step with the hint below, which tells the player why equipped and locked
    // items are missing.
    val items = vm.inventory.filter { !it.equipped && !it.locked && it.location != "Market" }
    GamePopup("Depoya eşya bırak", onClose) {
        ClanHint("Çantandaki eşyaya dokun. Takılı ve kilitli eşyalar bırakılamaz.")
        if (items.isEmpty()) ClanHint("Bırakılabilir eşya yok.")
        // Only the first 60 eligible items are listed, so items beyond that cannot be deposited
        // from this popup.
        items.take(60).forEach { item ->
            ItemRow(item, remember(vm, item, onClose) { { clanDepotPut(vm, item.id); onClose() } })
        }
    }
}

// Lets the player choose which clan member receives the given depot item.
@Composable
private fun GiveItemPopup(vm: GameVm, c: ClanDetail, item: Item, onClose: () -> Unit) {
    GamePopup("${item.name} kime verilsin?", onClose) {
        // The popup closes right after the give call is made.
        c.members.forEach { row ->
            ClanRow(onClick = remember(vm, item, row, onClose) { { clanDepotGive(vm, item.id, row.id); onClose() } }) {
                Text(row.name)
            }
        }
    }
}

package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.Item

@Composable
private fun DepotTab(vm: GameVm, c: ClanDetail) {
    // Each popup is shown while its flag is true or its item is non-null, and closing it resets
    // that value.
    var putOpen by remember { mutableStateOf(false) }
    var giveItem by remember { mutableStateOf<Item?>(null) }
    var detailItem by remember { mutableStateOf<Item?>(null) }

    // Permission 16 is the clan's depot management right.
    Section("Klan deposu") {
        Line("Yuva", "${c.depotUsed} / ${c.depotSlots}")
        ClanHint("Üyeler eşya bırakır; yetkili, depodaki eşyayı yeni gelenlere verir. Yuvalar klan kasasından açılır (10'luk paket).")
        // Packs add 10 slots each, so the buy button disappears once the clan has 100 or more.
        if (c.depotSlots < 100) {
            // Enabled only with the depot right, enough clan gold for the next pack's price, and
            // no request already in flight.
            FancyButton("10 YUVA AÇ (${fmtN(c.nextDepotPackPrice)})", enabled = c.can(16) && c.gold >= c.nextDepotPackPrice && !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp, onClick = { clanDepotSlots(vm) })
        }
        if (!c.can(16)) ClanHint("Yuva açmak ve eşya vermek için 'Depo yönetimi' yetkisi gerekir.")
        // Needs at least one free slot. This is not gated by the depot right, so any member can
        // drop items.
        FancyButton("EŞYA BIRAK", c.depotSlots > c.depotUsed && !vm.busy, false, modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp) { putOpen = true }
    }

    Section("Depodaki eşyalar (${c.depot.size})") {
        if (c.depot.isEmpty()) ClanHint("Depo boş.")
        c.depot.forEach { item ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                ItemRow(item) { detailItem = item }
                // Only holders of the depot right can hand out items.
                if (c.can(16)) FancyButton("ÜYEYE VER", modifier = Modifier.fillMaxWidth(), fontSize = 13, height = 40.dp, primary = false) { giveItem = item }
            }
        }
    }

    if (putOpen) PutItemPopup(vm) { putOpen = false }
    giveItem?.let { itm -> GiveItemPopup(vm, c, itm) { giveItem = null } }
    detailItem?.let { itm ->
        GamePopup(itm.name, onClose = { detailItem = null }) {
            Text("${slotTr(itm.slot)} • Seviye ${itm.level} • ${rarityName(itm.rarity)}", fontSize = 13.sp, color = C.muted)
            MainValueBar(itm, vm.itemDetail)
            AffixLines(itm, vm.itemDetail)
        }
    }
}

@Composable
private fun PutItemPopup(vm: GameVm, onClose: () -> Unit) {
    val g = vm.g
    // Only items whose slot passes isCraftable may go in the depot. With no game state loaded the
    // list is empty.
    val eligible = g?.inventory?.filter { isCraftable(it.slot) } ?: emptyList()
    var sel by remember { mutableStateOf<Int?>(null) }
    GamePopup("Depoya bırak", onClose = onClose) {
        if (eligible.isEmpty()) ClanHint("Çantanda birakilabilir (silah/zırh/kalkan/takı) eşya yok.")
        eligible.forEach { item ->
            val isSel = sel == item.id
            val b = Modifier.heightIn(min = 44.dp)
            Row(Modifier.fillMaxWidth().clickable { sel = item.id }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(
                    modifier = b.size(44.dp).background(qualityBg(item.rarity), RoundedCornerShape(C.r6))
                        .then(if (isSel) Modifier.border(1.5.dp, C.gold, RoundedCornerShape(C.r6)) else Modifier),
                    contentAlignment = Alignment.Center
                ) { ItemIcon(item, 44.dp) }
                Text(item.name, modifier = Modifier.weight(1f, true), fontSize = 13.sp, color = if (isSel) C.textHi else C.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("Sv${item.level}", Modifier.then(b), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = C.muted)
            }
        }
        // Built once per vm, but it reads sel through its state holder at click time, so the
        // latest pick is sent. The popup closes even when nothing was picked.
        val onSubmit = remember(vm) {
            {
                val id = sel
                if (id != null) clanDepotPutItem(vm, id)
                onClose()
            }
        }
        FancyButton("DEPOYA BIRAK (ücretsiz)", sel != null && !vm.busy, modifier = Modifier.fillMaxWidth(), height = 46.dp, onClick = onSubmit)
    }
}

@Composable
private fun GiveItemPopup(vm: GameVm, c: ClanDetail, item: Item, onClose: () -> Unit) {
    // Only inactive == true is filtered out, so a member with a null flag counts as live.
    val liveMembers = c.members.filter { it.inactive != true }
    // Defaults to the first live member. With no live members it stays null, and the give button
    // is disabled.
    var recipient by remember { mutableStateOf(liveMembers.firstOrNull()?.userId) }
    GamePopup("Eşyayı ver: ${item.name}", onClose = onClose) {
        Text("Alıcı:", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = C.textHi)
        liveMembers.forEach { m ->
            val isSel = recipient == m.userId
            Box(
                modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp).background(if (isSel) C.goldBg else C.panelHi, RoundedCornerShape(C.r6)).then(if (isSel) Modifier.border(2.dp, C.gold, RoundedCornerShape(C.r6)) else Modifier).padding(horizontal = 10.dp).clickable { recipient = m.userId },
                contentAlignment = Alignment.CenterStart
            ) {
                Text("${m.name} — ${roleTr(m.role)}", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = C.textHi, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        Line("", "")
        // Starts on only when the item is equipped (equipped == true); null or false start off.
        // When on, the item leaves the giver's inventory, as the hint below says.
        var red by remember { mutableStateOf(item.equipped == true) }
        // The whole row toggles the flag, not only the switch.
        Row(Modifier.fillMaxWidth().heightIn(min = 46.dp).background(if (red) C.red else C.bonusGreen.copy(alpha = 0.18f), RoundedCornerShape(C.r6)).padding(horizontal = 10.dp).clickable { red = !red }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Switch(
                checked = red, onCheckedChange = { red = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = C.textHi, checkedTrackColor = C.red,
                    uncheckedThumbColor = C.bonusGreen, uncheckedTrackColor = C.bonusGreen.copy(alpha = 0.25f),
                    uncheckedBorderColor = C.bonusGreen
                ), modifier = Modifier.widthIn(min = 58.dp).heightIn(min = 44.dp)
            )
            Text("Envanterden sil", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = C.textHi, maxLines = 1)
        }
        if (red) ClanHint("Eşya yeni alıcıya gider, senin envanterinden kalkar. Kapatırsan yalnızca alıcıda bakiye olur.")
        else ClanHint("Eşya hem senin envanterinde kalır hem alıcıda bakiye olur — ihtiyat. Anon üyeye devredilemez.")
        val onSubmit = remember(vm) {
            {
                // The chosen id is matched again against live members. If none matches, nothing is
                // sent, yet the popup still closes.
                val m = liveMembers.firstOrNull { it.userId == recipient }
                if (m != null) clanDepotGive(vm, item.id, m.userId, red)
                onClose()
            }
        }
        FancyButton("VER (ücretsiz)", recipient != null && !vm.busy, modifier = Modifier.fillMaxWidth(), height = 46.dp, onClick = onSubmit)
    }
}

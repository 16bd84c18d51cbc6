package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.FriendEntry
import com.alvotia.app.data.Item
import com.alvotia.app.data.PlayerProfile

private fun openPeerProfile(vm: GameVm, peer: FriendEntry) = vm.openProfile(peer.playerId)

private fun sendDmToPeer(vm: GameVm, peer: FriendEntry, t: String, done: () -> Unit) = vm.sendDm(peer.playerId, t, done)

/** Süre metni: bir saatin altında dakika ("dk"), üzerindeyse saat ("sa"). */
private fun hours(sec: Long): String = if (sec < 3600) "${sec / 60} dk" else "${sec / 3600} sa"

@Composable
fun ProfilePopup(vm: GameVm, p: PlayerProfile) {
    // Null hides the item dialog; tapping a doll slot sets it and closing resets it.
    var item by remember { mutableStateOf<Item?>(null) }
    var confirmBlock by remember { mutableStateOf(false) }
    GamePopup(p.name, { vm.closeProfile() }) {
        Text(
            "Seviye ${p.level}" + (p.title?.let { " • $it" } ?: "") + "  ·  " +
                (if (p.online) "çevrimiçi" else "son görülme: ${ago(p.lastSeenAt)}"),
            color = if (p.online) Color(0xFF4CD27A) else C.muted, fontSize = 13.sp,
        )
        ProfileHeader(p)
        // Oyuncunun manken kuşanımı; dokunulan eşya detay diyaloğunda açılır.
        ProfileDoll(p) { item = it }
        Section("Özellikler") { profilePopupAttributes(p) }
        val d = p.detail
        // The account section appears only when the profile carries detail.
        if (d != null) {
            Section("Hesap detayı") { profilePopupAccountDetail(d, p) }
        }
        // Both "friend" and "sent" call removeFriend with friendshipId, so withdrawing a request
        // and unfriending are the same action; if friendshipId is null, the button does nothing.
        // Any other relation gets the add button, hidden when blocked and disabled while vm.busy.
        when (p.relation) {
            "friend" -> FancyButton("ARKADAŞLIKTAN ÇIKAR", true, false, modifier = Modifier.fillMaxWidth(), onClick = { p.friendshipId?.let { vm.removeFriend(it) } })
            "sent" -> FancyButton("İSTEK GÖNDERİLDİ (GERİ AL)", true, false, modifier = Modifier.fillMaxWidth(), onClick = { p.friendshipId?.let { vm.removeFriend(it) } })
            "received" -> FancyButton("İSTEĞİ KABUL ET",
                modifier = Modifier.fillMaxWidth(), primary = true,
                onClick = { p.friendshipId?.let { vm.acceptFriend(it) } })
            "self" -> {}
            else -> if (!p.blocked) FancyButton("ARKADAŞ EKLE", enabled = !vm.busy,
                modifier = Modifier.fillMaxWidth(),
                onClick = { vm.friendRequest(p.id) })
        }
        // Your own profile never shows a block or unblock button.
        if (p.relation != "self") {
            // Engelleme önce teyit ister; engeli kaldırmak doğrudan yapılır.
            if (p.blocked) FancyButton("ENGELİ KALDIR", true, false, modifier = Modifier.fillMaxWidth(),
                onClick = { vm.unblockPlayer(p.id) })
            else FancyButton("ENGELLE", primary = false, modifier = Modifier.fillMaxWidth(), onClick = { confirmBlock = true })
        }
    }
    // Profildeki kuşanık eşyaya dokunulunca salt-okunur detay diyaloğu.
    item?.let { it2 ->
        GamePopup(it2.name, { item = null }) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                ItemCell(it2, size = 78.dp)
                Column(Modifier.weight(1f)) {
                    Text("${slotTr(it2.slot)} • Seviye ${it2.level}".trUp(), color = C.muted,
                        fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = display)
                    // Common items use a fixed light colour instead of rarityColor, keeping the
                    // outlined name readable.
                    OutlinedText(rarityName(it2.rarity).trUp(), color = if (it2.rarity == "Common") Color(0xFFE0D2B4) else rarityColor(it2.rarity), fontSize = 16.sp, strokeWidth = 5f)
                }
            }
            // The bar, checkbox and affix lines all read vm.itemDetail, so toggling the checkbox
            // through saveItemDetail switches value ranges in all three.
            MainValueBar(it2, vm.itemDetail)
            GameCheck("Ayrıntı göster (değer aralıkları)", vm.itemDetail) { vm.saveItemDetail(it) }
            AffixLines(it2, vm.itemDetail)
        }
    }
    // ENGELLE teyidi.
    if (confirmBlock) {
        // The dialog stays open until blockPlayer has been called; dismissing only clears the
        // flag.
        ConfirmPopup(
            title = "Engellensin mi?",
            body = "${p.name} ile arkadaşlığın biter, mesajları sana görünmez ve sana istek ya da mesaj gönderemez.",
            confirmText = "Engelle",
            onConfirm = {
                vm.blockPlayer(p.id)
                confirmBlock = false
            }) { confirmBlock = false }
    }
}

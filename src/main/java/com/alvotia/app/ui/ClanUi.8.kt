package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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

@Composable
fun ClanScreen(vm: GameVm) {
    // Nothing is drawn until the player is loaded.
    val me = vm.me ?: return
    val cl = vm.clan
    // A player without a clan gets ClanHome. With a clan id but no loaded clan detail, a loading
    // label is shown instead of the detail screen.
    when (me.clanId) {
        null -> ClanHome(vm)
        else ->
            if (cl == null) CenterLabel("Yükleniyor…")
            else ClanDetailScreen(vm, cl)
    }
}

@Composable
private fun ClanDetailScreen(vm: GameVm, c: ClanDetail) {
    // The tab index must stay in step with the label order below and the branches of the `when`.
    // Reordering one without the others shows the wrong content under a label.
    val tab = remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        CenterLabel("${c.tag} · ${c.name}", bold = true)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            listOf("Bilgi", "Üyeler", "Savaş", "Talepler", "Sohbet", "Ev", "Depo", "Mutfak").forEachIndexed { i, n ->
                FancyButton(n, tab.intValue != i, false,
                    Modifier.weight(1f), 11, 40.dp, onClick = { tab.intValue = i })
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (tab.intValue) {
                0 -> InfoTab(vm, c)
                1 -> MembersTab(vm, c)
                2 -> WarTab(vm, c)
                3 -> RequestsTab(vm, c)
                4 -> ClanChatTab(vm, c)
                5 -> HomeTab(vm, c)
                6 -> StorageTab(vm, c)
                7 -> KitchenTab(vm, c)
            }
        }
    }
}

// ---------- bilgi ----------

@Composable
private fun InfoTab(vm: GameVm, c: ClanDetail) {
    var edit by remember { mutableStateOf(false) }
    var donate by remember { mutableStateOf("") }
    var confirmLeave by remember { mutableStateOf(false) }
    var confirmDisband by remember { mutableStateOf(false) }
    Section("Klan") {
        Text(c.info.description.ifBlank { "Açıklama yok." }, color = C.text, fontSize = 14.sp, lineHeight = 20.sp)
        if (c.can(4)) {
            FancyButton("BİLGİYİ DÜZENLE", primary = false, modifier = Modifier.fillMaxWidth(), fontSize = 14,
                height = 44.dp, onClick = { edit = true })
        }
    }
    Section("Klan kasası") {
        Line("Kasa", "${fmtN(c.gold)} altın")
        ClanHint("Bağışlar ana ev, depo ve mutfak için kullanılır. Savaş bahisleri de buradan yatar.")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // Only digits are kept, capped at 9, so the amount always fits in a Long and
                // `toLong()` in the click handler cannot overflow.
                GameField(donate, { donate = it.filter { ch -> ch.isDigit() }.take(9) },
                    hint = "Bağış tutarı", numeric = true)
            }
            // An empty field parses to 0 and disables the button. The button is enabled only at
            // 100 or more, so `donate.toLong()` below never sees an empty string.
            val amt = donate.toLongOrNull() ?: 0L
            FancyButton("BAĞIŞLA", enabled = amt >= 100 && !vm.busy, modifier = Modifier.width(110.dp),
                fontSize = 14, onClick = {
                    vm.clanDonate(donate.toLong()); donate = ""
                })
        }
        ClanHint("En az 100 altın. Senin altının: ${fmtN(vm.me?.gold ?: 0L)}")
    }
    Section("Son olaylar") {
        if (c.log.isEmpty()) ClanHint("Henüz olay yok.")
        // At most 15 log entries are listed.
        c.log.take(15).forEach {
            Text("• ${it.text}  (${ago(it.at)})", color = C.muted, fontSize = 12.sp, lineHeight = 16.sp)
        }
    }
    // The exact role string "Leader" decides between disband and leave. Any other role, including
    // null, gets the leave button.
    if (c.myRole == "Leader") {
        FancyButton("KLANI DAĞIT", modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp,
            primary = false, onClick = { confirmDisband = true })
    } else {
        FancyButton("KLANDAN AYRIL", modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp,
            primary = false, onClick = { confirmLeave = true })
    }
    if (edit) EditClanPopup(vm, c, onDismiss = { edit = false })
    // The flag is cleared after the request is sent, so the dialog closes whatever the outcome.
    if (confirmLeave) ConfirmPopup(
        "Klandan ayrılınsın mı?", "Klan kasasına yaptığın bağışlar geri verilmez.",
        "Ayrıl", onConfirm = { vm.clanLeave(); confirmLeave = false },
        onDismiss = { confirmLeave = false },
    )
    if (confirmDisband) ConfirmPopup(
        "Klan dağıtılsın mı?",
        "Yalnız tek üye kaldıysa ve depo boşsa dağıtılabilir. Kasadaki altın kaybolur.",
        "Dağıt", onConfirm = { vm.clanDisband(); confirmDisband = false },
        onDismiss = { confirmDisband = false },
    )
}

@Composable
fun ClanHint(t: String) =
    Text(t, color = C.muted, fontSize = 12.sp, lineHeight = 16.sp)

@Composable
private fun EditClanPopup(vm: GameVm, c: ClanDetail, onDismiss: () -> Unit) {
    // Both fields are seeded from `c` only on first composition. A clan refresh while the popup is
    // open does not overwrite what is being typed.
    var desc by remember { mutableStateOf(c.info.description) }
    var poster by remember { mutableStateOf(c.info.homePosterUrl) }
    Popup(onDismiss) {
        Column(Modifier.widthIn(max = 440.dp).verticalScroll(rememberScrollState())
            .padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("KLAN BİLGİSİNİ DÜZENLE", color = C.gold, fontSize = 13.sp, fontWeight = FontWeight.Black)
            GameField(desc, { desc = it }, "Klan açıklaması", singleLine = false)
            GameField(poster, { poster = it }, "Ev afişi URL", singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The popup closes as soon as the change is sent, without waiting for its result.
                // Both values are trimmed first.
                FancyButton("KAYDET", modifier = Modifier.width(140.dp), height = 44.dp, onClick = {
                    vm.clanChange { j ->
                        j.put("description", desc.trim()); j.put("homePosterUrl", poster.trim())
                    }
                    onDismiss()
                })
                FancyButton("VAZGEÇ", modifier = Modifier.width(110.dp), height = 44.dp, onClick = onDismiss)
            }
        }
    }
}

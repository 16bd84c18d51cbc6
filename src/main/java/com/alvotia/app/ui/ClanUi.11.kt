package com.alvotia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.ClanMemberRow

// The player's own member id in the clan, matched by character name; empty if not found.
private fun GameVm.myCharId(c: ClanDetail): String =
    c.members.firstOrNull { it.name == me?.name }?.id ?: ""

@Composable
private fun ManageMemberPopup(vm: GameVm, c: ClanDetail, m: ClanMemberRow, onClose: () -> Unit) {
    // Officer maps to 1 and every other role, Leader included, maps to 0. The tab keys "0"/"1" are
    // parsed back with toInt, so they must stay numeric.
    var role by remember { mutableStateOf(if (m.role == "Officer") 1 else 0) }
    // Edits stay in this local copy and reach the clan only on save.
    var perms by remember { mutableStateOf(m.perms) }
    var confirmKick by remember { mutableStateOf(false) }
    var confirmTransfer by remember { mutableStateOf(false) }

    GamePopup(m.name, onClose) {
        Text("Sv ${m.level} • ${roleTr(m.role)}", color = C.muted, fontSize = 13.sp)
        if (c.can(128)) {
            Text("Rütbe", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            GameTabs(listOf("0" to "Üye", "1" to "Subay"), role.toString(), { role = it.toInt() })
            Text("Yetkiler", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Ticking sets a bit and unticking clears only that bit. For example, perms 5 with bit
            // 4 cleared gives 1.
            PermLabels.forEach { (bit, label) ->
                GameCheck(label, perms and bit != 0) { on ->
                    perms = if (on) perms or bit else perms and bit.inv()
                }
            }
            FancyButton(text = "YETKİLERİ KAYDET", enabled = !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 15) {
                // Sends the chosen role and perms together, then closes.
                clanPerms(vm, m.id, role, perms); onClose()
            }
        }
        if (c.can(2)) FancyButton("KLANDAN AT", modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp, primary = false) {
            confirmKick = true
        }
        if (c.myRole == "Leader") FancyButton("LİDERLİĞİ DEVRET", primary = false, modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp) {
            confirmTransfer = true
        }
    }
    // Confirming acts and closes both popups. Dismissing only clears the flag.
    if (confirmKick) ConfirmPopup(
        "${m.name} atılsın mı?", "Oyuncu klandan çıkarılır.", "At",
        onConfirm = { vm.clanKick(m.id); confirmKick = false; onClose() },
        onDismiss = { confirmKick = false },
    )
    if (confirmTransfer) ConfirmPopup(
        "Liderlik devredilsin mi?", "${m.name} lider olur, sen Subay olursun.", "Devret",
        onConfirm = { vm.clanTransfer(m.id); confirmTransfer = false; onClose() },
        onDismiss = { confirmTransfer = false },
    )
}

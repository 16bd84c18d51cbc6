package com.alvotia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanDetail

// State accessors and confirm actions for the info tab's edit, donate, leave and disband state.
private fun infoTabEdit(edit: MutableState<Boolean>) = edit.value
private fun setInfoTabEdit(edit: MutableState<Boolean>, value: Boolean) { edit.value = value }
private fun infoTabDonate(donate: MutableState<String>) = donate.value
private fun setInfoTabDonate(donate: MutableState<String>, value: String) { donate.value = value }
private fun infoTabConfirmLeave(confirmLeave: MutableState<Boolean>) = confirmLeave.value
private fun setInfoTabConfirmLeave(confirmLeave: MutableState<Boolean>, value: Boolean) { confirmLeave.value = value }
private fun infoTabConfirmDisband(confirmDisband: MutableState<Boolean>) = confirmDisband.value
private fun setInfoTabConfirmDisband(confirmDisband: MutableState<Boolean>, value: Boolean) { confirmDisband.value = value }

private fun infoTabLeaveClan(vm: GameVm, confirmLeave: MutableState<Boolean>) {
    // The confirm flag is cleared before the call, so the dialog closes even if clanLeave fails or
    // throws.
    setInfoTabConfirmLeave(confirmLeave, false)
    vm.clanLeave()
}

private fun infoTabDisbandClan(vm: GameVm, confirmDisband: MutableState<Boolean>) {
    setInfoTabConfirmDisband(confirmDisband, false)
    vm.clanDisband()
}

@Composable
private fun EditClanPopup(vm: GameVm, c: ClanDetail, onClose: () -> Unit) {
    // Seeded once from c; remember has no key, so a later change to c does not reset the draft
    // while this popup stays composed.
    var desc by remember { mutableStateOf(c.info.description) }
    var icon by remember { mutableStateOf(c.info.iconId) }
    GamePopup("Klan bilgisi", onClose) {
        GameTextArea(desc, { desc = it }, "Klan açıklaması")
        Text("Amblem", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = C.gold)
        IconPicker(icon, ClanIcons) { icon = it }
        // Disabled while vm.busy. The popup closes right after clanEdit is called, without waiting
        // for its result.
        FancyButton("KAYDET", !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 16) { vm.clanEdit(desc, icon); onClose() }
    }
}

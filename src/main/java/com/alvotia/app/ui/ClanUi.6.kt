package com.alvotia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm

@Composable
private fun CreateClanPopup(vm: GameVm, onClose: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var icon by remember { mutableStateOf(0) }
    // Klan kurulunca popup'ı kapat (myClan vm'den güncellenir).
    LaunchedEffect(vm.myClan?.clan) { if (vm.myClan?.clan != null) onClose() }
    GamePopup("Klan kur", onClose) {
        ClanHint("Ad 3-20 karakter (harf, rakam, boşluk). Bedel: 20.000 altın.")
        // Typing is cut at 20 characters, so the hint's upper limit holds in the field. The
        // minimum of 3 is only checked by the button.
        GameField(name, { name = it.take(20) }, "Klan adı", singleLine = true)
        GameTextArea(desc, { desc = it }, "Klanını tanıt: kurallar, hedefler, kimleri arıyorsunuz…")
        Text("Amblem", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        IconPicker(icon, ClanIcons) { icon = it }
        // Only the trimmed length counts toward the minimum, so spaces alone never enable it. The
        // untrimmed name is still what gets sent. The button stays disabled while vm.busy is set.
        FancyButton("KUR (20.000 altın)", enabled = name.trim().length >= 3 && !vm.busy,
            modifier = Modifier.fillMaxWidth(), fontSize = 16) { vm.clanCreate(name, desc, icon) }
    }
}

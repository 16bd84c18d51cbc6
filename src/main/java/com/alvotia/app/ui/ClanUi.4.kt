package com.alvotia.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm

/** ---------- Clan ---------- */
@Composable
fun ClanPage(vm: GameVm) {
    PollWhileVisible(vm.me?.worldId, 20_000L, action = { loadClanQuiet(vm) })
    val my = vm.myClan
    // Until myClan arrives, only the placeholder renders; the early return skips everything below.
    if (my == null) { Text("Yükleniyor…", color = C.muted, fontSize = 14.sp); return }
    val c = my.clan
    // A loaded result whose clan is null goes to NoClan.
    if (c == null) NoClan(vm, my) else InClan(vm, c)
}

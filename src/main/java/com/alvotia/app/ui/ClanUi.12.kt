package com.alvotia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanDetail

// Member capacity for each clan home level (index 0 = level 1).
private val HomeCapacity = listOf(5, 10, 20, 30, 40)

@Composable
private fun HomeTab(vm: GameVm, c: ClanDetail) {
    Section("Klan ana evi") {
        Line("Seviye", "${c.info.homeLevel} / 5")
        Line("Üye kapasitesi", "${c.info.members} / ${c.info.capacity}")
        // Every level up to the current one is marked as reached.
        HomeCapacity.forEachIndexed { i, cap ->
            val lvl = i + 1
            Text(
                "${if (lvl <= c.info.homeLevel) "✔" else "•"} Sv$lvl: $cap üye",
                color = if (lvl <= c.info.homeLevel) C.ok else C.muted, fontSize = 14.sp
            )
        }
        if (c.info.homeLevel >= 5) {
            ClanHint("Ana ev en üst seviyede.")
        } else {
            val next = c.info.homeLevel + 1
            // Index 0 is level 1, so the current level used as an index gives the next level's
            // capacity. For example, level 2 reads HomeCapacity[2] = 20. This branch runs only
            // below level 5, which keeps the index inside the list.
            ClanHint("Sonraki seviye (Sv$next, ${HomeCapacity[c.info.homeLevel]} üye): ${fmtN(c.nextUpgradeCost)} altın (klan kasasından).")
            FancyButton(
                "YÜKSELT (${fmtN(c.nextUpgradeCost)})",
                enabled = c.can(8) && c.gold >= c.nextUpgradeCost && !vm.busy,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 15,
                onClick = { vm.clanUpgradeHome() }
            )
            // Only one hint shows. A missing permission is reported before low gold, even when
            // both apply.
            if (!c.can(8)) ClanHint("Yükseltmek için 'Ana ev yükseltme' yetkisi gerekir.")
            else if (c.gold < c.nextUpgradeCost) ClanHint("Kasada yeterli altın yok. Bağış yapılabilir.")
        }
    }
}

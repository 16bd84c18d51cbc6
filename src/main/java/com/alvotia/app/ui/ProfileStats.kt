package com.alvotia.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.alvotia.app.data.PlayerProfile

/** Profil popup'ındaki özellik listesi. */
@Composable
private fun ColumnScope.ProfileStats(p: PlayerProfile) {
    Line("Can", "${p.maxHealth}")
    Line("Kahraman Gücü", "${p.heroPower}")
    Line("Saldırı + zırh", "${p.power}")
    Line("Defans", "${p.defense}")
    // The % comes before the number, so a value of 15 shows as "%15".
    Line("Kritik şansı", "%${p.crit}")
    // This row is hidden when critDmg is 0 or below; the other rows always show.
    if (p.critDmg > 0) Line("Kritik hasarı", "%${p.critDmg}")
    Line("Saldırı hızı", "${p.attackSpeed}")
    // A maxHit of 0 or below shows a dash instead of the number.
    Line("En yüksek vuruş", if (p.maxHit > 0) "${p.maxHit}" else "—")
    Line("Arena", "${p.arenaRating} puan • ${p.arenaWins}G / ${p.arenaLosses}M")
    Line("Başarım", "${p.achievements}")
}

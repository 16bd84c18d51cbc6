/*
 * Turns raw values into the Turkish strings and colors the UI shows: second counts become clock or
 * unit text, a map's danger word becomes a color, and clan data becomes list lines and rank names.
 */
package com.alvotia.app.ui

import androidx.compose.ui.graphics.Color
import com.alvotia.app.data.ClanBrief
import com.alvotia.app.data.MapInfo

/** Geri sayım: 3725 → "1:02:05", 125 → "2:05"; eksi süre 0 sayılır. */
fun fmtTime(sec: Int): String {
    val s = sec.coerceAtLeast(0); val h = s / 3600; val m = s % 3600 / 60
    // Hours appear only when nonzero, and minutes are not zero-padded in the short form, so 59
    // gives "0:59" and 3600 gives "1:00:00".
    return if (h > 0) "%d:%02d:%02d".format(h, m, s % 60) else "%d:%02d".format(m, s % 60)
}

/** Uzun süre, en büyük iki birim: 93784 → "1g 2sa", 3725 → "1sa 2dk". */
fun fmtLong(sec: Int): String {
    // Each smaller unit is taken from the remainder of the next larger one, and the smallest unit
    // is dropped once a larger one shows. For example, 90061 gives d=1, h=1, m=1, which prints "1g
    // 1sa".
    val d = sec / 86400; val h = sec % 86400 / 3600; val m = sec % 3600 / 60
    return when { d > 0 -> "${d}g ${h}sa"; h > 0 -> "${h}sa ${m}dk"; else -> "${m}dk" }
}

/** Dakika olarak: 125 → "2 dk" (en az 1). */
fun fmtMin(sec: Int): String = "${(sec / 60).coerceAtLeast(1)} dk"

/** Harita düğümünün tehlike rengi. */
fun mapColor(m: MapInfo): Color = when (m.danger) {
    "safe" -> Color(0xFF3FA84A); "risky" -> Color(0xFFFF9A2A); else -> Color(0xFFE5303C)
}

/** Klan listesindeki alt satır: üye sayısı, puan, lider. */
fun subsLine(c: ClanBrief): String = "${c.members}/${c.capacity} üye • ${c.points} puan • Lider: ${c.leaderName}"

/** Klan rütbe sırası: 0 lider, 1 subay, diğerleri üye. */
fun memberRankName(rank: Int): String = when (rank) { 0 -> "Lider"; 1 -> "Subay"; else -> "Üye" }

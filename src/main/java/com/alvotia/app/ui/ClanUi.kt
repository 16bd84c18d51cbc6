package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.data.ClanDetail
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Locale

// --- sabitler ---
val ClanIcons = listOf("🐺","🦅","🐉","🦁","🐻","🦂","🐍","🦈","🦉","🐗","🔥","⚔️","🛡️","👑","💀","🌙","⭐","⚡","🌿","❄️","🏰","🗡️","🪓","🔱")
val Avatars = listOf("🥷","🧙","🧝","🧛","🧟","🧞","🤴","👸","🥋","👹","👺","🐲","🦊","🐺","🦅","🐻")

/**
 * An out-of-range index falls back to the castle icon instead of throwing.
 */
fun clanIcon(i: Int) = ClanIcons.getOrElse(i) { "🏰" }
fun avatarOf(i: Int) = Avatars.getOrElse(i) { "🧙" }

// --- yetki etiketleri (bit değeri, açıklama) ---
val PermLabels = listOf(
    1 to "Davet / başvuru onayı", 2 to "Üye atma", 4 to "Klan bilgisi ve ikon", 8 to "Ana ev yükseltme",
    16 to "Depo yönetimi (yuva, eşya verme)", 32 to "Savaş yönetimi", 64 to "Mutfak üretimi", 128 to "Yetki verme"
)

private val HomeCapacity = listOf(5, 10, 20, 30, 40)

fun fmtN(v: Long): String = NumberFormat.getInstance(Locale("tr")).format(v)
/**
 * Any role other than Leader or Officer, unknown ones included, is shown as a member.
 */
fun roleTr(r: String) = if (r == "Leader") "Lider" else if (r == "Officer") "Subay" else "Üye"

/** Liderin her zaman, üyenin ilgili yetki biti varsa yapabildiği işlem. */
fun ClanDetail.can(p: Int): Boolean = myRole == "Leader" || (myPerms and p) != 0

/** ISO tarihten "kalan süre" yazısı (en az 1 dk). */
fun leftText(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    // A string with a zone or "Z" parses as an Instant. A bare local date-time is read as UTC.
    // Anything else yields an empty string.
    val target = runCatching { Instant.parse(iso).toEpochMilli() }
        .getOrElse { runCatching { java.time.LocalDateTime.parse(iso).toInstant(java.time.ZoneOffset.UTC).toEpochMilli() }.getOrElse { return "" } }
    val sec = ((target - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
    // 3725 s gives "1 sa 2 dk". Under an hour only minutes show, with a floor of 1, so 30 s or a
    // passed deadline still reads "1 dk".
    return (if (sec >= 3600) "${sec / 3600} sa ${(sec % 3600) / 60}" else "${(sec / 60).coerceAtLeast(1)}") + " dk"
}

@Composable
fun EmojiBadge(e: String, size: Dp = 44.dp, modifier: Modifier = Modifier) {
    Box(modifier.size(size).clip(CircleShape).background(Color(0xFF2E2216)).border(2.dp, Color(0xFFB8914A), CircleShape), contentAlignment = Alignment.Center) {
        // The glyph is 55% of the badge, so 44 dp gives 24.2 sp.
        Text(e, fontSize = (size.value * 0.55f).sp)
    }
}

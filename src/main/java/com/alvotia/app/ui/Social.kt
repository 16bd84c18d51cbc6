package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale

// Turns an ISO timestamp (with or without zone, the latter read as UTC) into a relative "time ago" text.
fun ago(iso: String?): String {
    // Missing input gets fixed text, but unparsable input returns an empty string.
    if (iso.isNullOrBlank()) return "uzun zaman önce"
    return try {
        // Instant.parse needs an offset or Z, so a zone-less string falls back to LocalDateTime
        // and is read as UTC.
        val ms = try { Instant.parse(iso).toEpochMilli() } catch (_: Exception) { LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC).toEpochMilli() }
        // Future timestamps clamp to zero seconds, so they show the newest bucket instead of a
        // negative age.
        val d = ((System.currentTimeMillis() - ms) / 1000).coerceAtLeast(0L)
        // Integer division truncates, so 7199 seconds gives 1 hour.
        when { d < 60 -> "az önce"; d < 3600 -> "${d / 60} dk önce"; d < 86400 -> "${d / 3600} sa önce"; else -> "${d / 86400} gün önce" }
    } catch (_: Exception) { "" }
}

private fun clock(iso: String): String = try {
    val ms = try { Instant.parse(iso).toEpochMilli() }
        catch (_: Exception) { LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC).toEpochMilli() }
    // The UTC instant is shown in the device's default time zone.
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ms))
} catch (_: Exception) { "" }

@Composable
private fun OnlineDot(online: Boolean) {
    Box(
        Modifier
            .size(10.dp)
            .clip(CircleShape)
            .background(if (online) Color(0xFF4CD27A) else Color(0xFF6A6050))
    )
}

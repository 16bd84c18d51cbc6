package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.data.MapInfo

import java.util.Locale

// 0,05'in altındaysa "<0,1" yaz, değilse tek ondalıkla biçimle.
private fun formatOneDecimal(v: Double): String =
    if (v < 0.05) "<0,1" else String.format(Locale("tr"), "%.1f", v)

/**
 * Harita için 2 saatlik tahmini sonuç kutusu. Tıklayınca açılıp kapanır; açıkken kesilen düşman,
 * zafer şansı, dayanma süresi, kazanılacak XP (seviye cezası dahil), altın ve sandık tahminlerini
 * gösterir. Altta küçük puntoyla "Tahmindir" uyarısı yer alır.
 */
@Composable
fun MapEstimateBox(m: MapInfo) {
    val shape = RoundedCornerShape(10.dp)
    // Starts collapsed; remember keeps the toggle across recompositions, but it resets when the
    // box leaves composition.
    var open by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().clip(shape)
            .background(Color(0x66000000))
            .border(1.dp, Color(0xFF5A4326), shape)
            .clickable { open = !open }
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Tahmini sonuç (2 saat, senin gücünle)", color = C.gold, fontSize = 14.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
            )
            Text(if (open) "▲" else "▼", color = C.gold, fontSize = 14.sp)
        }
        if (open) {
            // The notice appears only when the map is locked and has no kill estimate; a locked
            // map with a nonzero estimate still shows figures.
            if (!m.unlocked && m.estKills2h == 0) {
                Text("Bu harita şu an açık değil; tahmin gösterilmiyor.", color = C.muted, fontSize = 12.sp)
            } else {
                Line("Kesilen düşman", "~${m.estKills2h}")
                // winChance is a 0–1 fraction, and toInt truncates, so 0.876 shows %87.
                Line("Zafer şansı", "%${(100 * m.winChance).toInt()}")
                // 7200 seconds is the full two hours, so any estimate at or above it reads as
                // lasting the session.
                Line(
                    "Dayanma süresi",
                    if (m.estSurviveSeconds >= 7200) "2 saati doldurur"
                    else "~${fmtMin(m.estSurviveSeconds)} (ölebilirsin)",
                )
                // The penalty note appears only below 100; for example, 75 appends %75.
                Line(
                    "Kazanılacak XP", "~${m.estXp2h}" +
                        if (m.xpFactorPct < 100) "  (seviye cezası %${m.xpFactorPct})" else "",
                )
                Line("Kazanılacak altın", "~${fmtN(m.estGold2h)}")
                // Values under 0.05 would round to 0,0, so they show <0,1; the Turkish locale
                // gives a comma decimal.
                Line("Sandık (ortalama)", "~${formatOneDecimal(m.estCrates2h)}")
                Line("  Nadir sandık", "~${formatOneDecimal(m.estRareCrates2h)}")
                // Legend crates use two decimals with no floor, so 0.03 shows 0,03.
                Line("  Efsane sandık", "~${String.format(Locale("tr"), "%.2f", m.estLegendCrates2h)}")
                Text(
                    "Tahmindir: zar atışlarına, can/pot durumuna ve eşya düşme şansına göre değişir. Sandık sınırı oturum başına 40 (2 saat).",
                    color = C.muted, fontSize = 11.sp, lineHeight = 14.sp,
                )
            }
        }
    }
}

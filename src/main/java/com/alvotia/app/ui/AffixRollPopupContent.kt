/*
 * Draws the body of an affix-roll popup from state the caller owns and updates. The phase value
 * (0, 1 or higher) picks the status text, the border colours and which widgets appear. shownName,
 * frac and phase are read through their state holders, so each update recomposes the view.
 * shownVal, unit, hi and lo are fixed per instance. Up to phase 2 the button sets the shared skip
 * flag; after that it calls onClose.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.data.Item

/** Özellik-rulet popup'ının içeriği. Üstte eşya ve aşama metni, ortada seçilen özellik adı,
 *  altta atılan değer ve bar üzerindeki işaretçi; aşama bitene dek "sonucu göster", sonra "Tamam". */
class AffixRollPopupContent(
    private val col: Color,
    private val onClose: () -> Unit,
    private val roll: GameVm.AffixRoll,
    private val phase: MutableIntState,
    private val shownName: MutableState<String>,
    private val shownVal: Int,
    private val unit: String,
    private val hi: Int,
    private val lo: Int,
    private val frac: MutableFloatState,
    private val skip: MutableState<Boolean>,
) {
    /**
     * Content is a member extension on ColumnScope, so a caller must be inside a Column's content
     * and reach it through the instance, for example with(popup) { Content() }.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ItemCell(roll.item, size = 64.dp)
            // weight(1f) gives the text column all the row width left after the 64dp cell and the
            // 12dp spacing, and maxLines = 2 caps a long item name.
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                Text(roll.item.name, color = C.text,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                // Phase 0 and 1 each have their own text. Any other value, including negatives,
                // shows the finished text, but the green colour is used only when phase is exactly
                // 2.
                Text(
                    when (phase.intValue) {
                        0 -> "Özellik seçiliyor…"
                        1 -> "Değer atılıyor…"
                        else -> "Damga eklendi!"
                    },
                    color = if (phase.intValue == 2) C.ok else C.muted,
                    fontSize = 13.sp,
                )
            }
        }

        // ── ÖZELLİK RULETİ ───────────────────────────────────────────
        Box(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF1C130B))
                .border(2.dp,
                    if (phase.intValue == 0) Color(0xFF7A5E38) else C.gold,
                    RoundedCornerShape(12.dp))
                .padding(vertical = 18.dp),
            contentAlignment = androidx.compose.ui.Alignment.Center,
        ) {
            // shownName is read on every recomposition, so the caller can cycle names during phase
            // 0 and the label follows. It stays muted until phase leaves 0.
            OutlinedText(shownName.value.trUp(), 22.sp,
                color = if (phase.intValue == 0) C.muted else Color(0xFFFFE08A),
                strokeWidth = 5f)
        }

        // ── DEĞER RULETİ (büyük sayı + değişken bar) ─────────────────
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF1C130B))
                .border(2.dp,
                    if (phase.intValue == 0) Color(0xFF7A5E38) else col,
                    RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
        ) {
                // The value stays hidden as "?" during phase 0. From phase 1 the fixed shownVal is
                // shown with its unit, so shownVal 12 with unit "%" reads "+12%".
                if (phase.intValue == 0) {
                    Text("?", color = C.muted, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                } else {
                    OutlinedText("+$shownVal$unit", 38.sp, color = col,
                        strokeWidth = 6f, fontFamily = FontFamily.Default)
                }
            // This 22dp box stacks a centred 10dp gradient track under a full-height marker row,
            // so the marker sticks out above and below the track.
            Box(Modifier.fillMaxWidth().height(22.dp)) {
                Box(Modifier.fillMaxWidth().height(10.dp)
                    .align(androidx.compose.ui.Alignment.Center)
                    .clip(RoundedCornerShape(5.dp))
                    .background(Brush.horizontalGradient(listOf(
                        Color(0xFF3B9BFF), Color(0xFF2FD6C8), Color(0xFF7BE29A),
                        Color(0xFFF0D050), Color(0xFFFF9A3C), Color(0xFFFF4040))))
                    .border(1.dp, Color(0x99000000), RoundedCornerShape(5.dp)))
                // The two spacers split the width left after the 8dp marker in the ratio frac : 1
                // − frac. With frac 0.25, a quarter of that width sits left of the marker. Compose
                // rejects a weight of zero or less, so maxOf(…, 0.0001f) keeps frac values of 0 or
                // 1 valid. Values outside 0..1 are clamped the same way, which pins the marker to
                // an end of the bar.
                if (phase.intValue >= 1) {
                    Row(Modifier.fillMaxWidth().fillMaxHeight(),
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start) {
                        Spacer(Modifier.weight(maxOf(frac.floatValue, 0.0001f)))
                        Box(Modifier.width(8.dp).height(22.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color.White)
                            .border(2.dp, col, RoundedCornerShape(4.dp)))
                        Spacer(Modifier.weight(maxOf(1f - frac.floatValue, 0.0001f)))
                    }
                }
            }
            // The end labels appear only when hi > lo, so a range that is equal or inverted shows
            // just the bar. The low end ("worthless") is on the left and the high end ("valuable")
            // on the right, matching the blue-to-red gradient.
            if (hi > lo) {
                Row(Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top) {
                    Text("$lo$unit  değersiz",
                        color = Color(0xFF6FB6FF),
                        fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text("değerli  $hi$unit",
                        color = Color(0xFFFF7A6E),
                        fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Before phase 2, the button only sets skip to true; this class never reads the flag back.
        // From phase 2 on, "Tamam" calls onClose.
        if (phase.intValue < 2) {
            FancyButton(
                "SONUCU GÖSTER",
                primary = false,
                modifier = Modifier.fillMaxWidth(), height = 48.dp,
                onClick = { skip.value = true },
            )
        } else BigButton("Tamam", onClick = { onClose() })
    }
}

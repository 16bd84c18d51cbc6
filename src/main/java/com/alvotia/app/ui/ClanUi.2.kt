package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lays out the icons in rows of six and reports the index of the icon that was tapped.
@Composable
fun IconPicker(selected: Int, icons: List<String>, onPick: (Int) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Indexing before chunking keeps each icon's position in the whole list, so the seventh
        // icon reports 6, not 0. An empty list draws no rows.
        icons.withIndex().chunked(6).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top) {
                // A selected value matching no index, such as -1, highlights nothing.
                row.forEach { (idx, sym) ->
                    val isSel = idx == selected
                    // Keyed on onPick and idx so the same click lambda is reused across
                    // recompositions and only rebuilt when either changes.
                    val click = remember(onPick, idx) { { onPick(idx) } }
                    // Equal weights plus aspectRatio make every cell a square one sixth of the
                    // row.
                    Box(
                        Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                            .background(if (isSel) Color(0xFF5A4326) else Color(0xFF2E2216))
                            .border(if (isSel) 3.dp else 1.dp,
                                if (isSel) C.gold else Color(0xFF5A4326), RoundedCornerShape(10.dp))
                            .clickable(onClick = click),
                        contentAlignment = Alignment.Center
                    ) { Text(sym, fontSize = 24.sp) }
                }
                // Pad a short last row so its icons keep the same width
                repeat(6 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

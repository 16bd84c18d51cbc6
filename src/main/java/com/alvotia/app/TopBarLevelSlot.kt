/*
 * Draws the top-bar level badge: a pill filled from the left in proportion to XP progress, with a
 * level icon and number centred on top. It extends BoxScope, so it must be called inside a Box.
 */
package com.alvotia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.data.Character
import com.alvotia.app.ui.GIcon
import com.alvotia.app.ui.Text
import com.alvotia.app.ui.display

class TopBarLevelSlot(private val me: Character) {
@Composable fun BoxScope.Content() {
// XP progress towards the next level, drawn as a partial fill behind the level number
val progress = (me.xp.toFloat() / me.xpNeeded.coerceAtLeast(1L)).coerceIn(0f, 1f)
// Clipping here also clips the fill bar, so its edge follows the pill's curve.
Box(Modifier.fillMaxSize().clip(RoundedCornerShape(50)), contentAlignment = Alignment.Center) {
// Width is the clamped ratio: xp 30 of xpNeeded 120 gives a quarter-width bar; xpNeeded 0 counts
// as 1, and excess xp fills fully.
Box(Modifier.fillMaxHeight().fillMaxWidth(progress).align(Alignment.CenterStart).background(Color(0x663FA6E0)))
Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
// One line without wrapping keeps long level numbers from breaking.
GIcon(R.drawable.art_ust_seviye, 17.dp); Text("${me.level}", color = Color(0xFFFFE08A), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = display, softWrap = false, maxLines = 1)
}
}
}
}

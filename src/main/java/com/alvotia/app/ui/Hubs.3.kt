package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.R
import com.alvotia.app.audio.Sfx

// Gradient kart (halkayla): sanat ikonu ya da emoji, baslik, aciklama ve ok.
@Composable private fun CityCard(emoji: String, title: String, desc: String, dot: Boolean, height: Int, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    // Clip comes before the background, border and clickable, so the gradient and the touch ripple
    // stay inside the rounded shape. Padding comes after clickable, so the whole card, edges
    // included, is tappable.
    Row(Modifier.fillMaxWidth().height(height.dp).clip(shape)
        .background(Brush.verticalGradient(listOf(Color(0xFF4A3623), Color(0xFF241A10))))
        .border(2.5.dp, Brush.verticalGradient(listOf(Color(0xFFE6C070), Color(0xFF6B4A1E))), shape)
        .clickable { Sfx.play("tab"); onClick() }.padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(60.dp), contentAlignment = Alignment.Center) {
            // Only these exact emoji strings have art; any other value falls back to drawing the
            // emoji itself as 40sp text.
            val art = when (emoji) {
                "💬" -> R.drawable.art_topluluk_sohbet
                "📜" -> R.drawable.art_topluluk_haftalik
                "🏰" -> R.drawable.art_topluluk_klan
                "🤝" -> R.drawable.art_topluluk_arkadaslar
                "🏆" -> R.drawable.art_topluluk_siralama
                "🛡️" -> R.drawable.art_topluluk_profil
                else -> null
            }
            if (art != null) GIcon(art, 60.dp)
            else Text(emoji, fontSize = 40.sp)
            // Drawn last in the Box, so the dot sits on top of the icon at its top-right corner.
            if (dot) RedDot(Modifier.align(Alignment.TopEnd))   // bildirim var -> kirmizi nokta
        }
        // Weight 1 gives the text all leftover width, which keeps the arrow pinned to the right
        // edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start) {
            Text(title.trUp(), color = Color(0xFFF0C050), fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = display,
                maxLines = 1)
            Text(desc, color = Color(0xFFD9CDB3), fontSize = 12.sp, lineHeight = 16.sp)
        }
        Text("▶", color = Color(0xFFF0C050), fontSize = 20.sp)
    }
}

/*
 * Draws the loading screen as a NightScene backdrop with a centered column on top: a logo inside a
 * pulsing halo, two title lines, a track where a gold light sweeps from left to right, and a tip
 * that changes every 1800 ms. All motion comes from one infinite transition plus a coroutine that
 * advances the tip index. Nothing reads real progress, so the screen can stay up for any length of
 * time without looking stalled.
 */
package com.alvotia.app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.NightScene
import com.alvotia.app.R
import kotlinx.coroutines.delay

// Yükleme ekranı — gece sahnesi üzerinde logo, üst başlık,
// ilerleme çubuğu ve dönen oyun ipuçları.

private val Tips = listOf(
    "Widget'tan AFK durumunu ana ekrandan çıkmadan izleyebilirsin.",
    "Günlük görevler her gece, haftalık görevler Pazartesi yenilenir.",
    "Kazma ve çanta takarsan madende daha çok altın ve cevher kazanırsın.",
    "Yenildiğin arena savaşları için 7 gün içinde rövanş alabilirsin.",
    "Eşyanın üzerine dokununca damga değer aralıklarını görebilirsin.",
    "Demirci'de kalite yükselttikçe eşyanın damgaları güçlenir.",
)

/**
 * The caller's modifier goes only to the outer Box, so it sets the size and position of the whole
 * screen; everything inside fills that box.
 */
@Composable
fun LoadingScreen(modifier: Modifier = Modifier) {
    // One transition gives all three animations a shared clock. Pulse and glow use the same 1100
    // ms reversing tween, so the halo brightens as the logo grows.
    val t = rememberInfiniteTransition(label = "load")
    // Scale factor for the logo, so the logo grows to at most 7% larger than its laid-out size.
    val pulse by t.animateFloat(1f, 1.07f, infiniteRepeatable(tween(1100), RepeatMode.Reverse), label = "pulse")
    // Used as the alpha of the gold center of the halo's radial gradient; it never reaches zero,
    // so the halo stays faintly visible at its dimmest.
    val glow by t.animateFloat(0.25f, 0.6f, infiniteRepeatable(tween(1100), RepeatMode.Reverse), label = "glow")
    // Restart mode with linear easing: the light moves at constant speed and jumps back to the
    // left edge every 1400 ms.
    val slide by t.animateFloat(0f, 1f, infiniteRepeatable(tween(1400, easing = LinearEasing)), label = "slide")

    // Index into Tips. remember keeps it across recompositions, so the tip does not jump back to
    // the first one when the screen redraws.
    var tip by remember { mutableIntStateOf(0) }
    // With a Unit key the effect starts once per entry into composition and is not restarted by
    // recomposition.
    LaunchedEffect(Unit) {
        // The modulo keeps the index inside Tips; an empty list would throw here. The loop ends
        // when the screen leaves composition, and tip starts again at 0 on re-entry.
        while (true) { delay(1800); tip = (tip + 1) % Tips.size }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Placed first in the Box, so it is drawn underneath the column and covers the whole area
        // behind it.
        NightScene(Modifier.fillMaxSize())

        // systemBarsPadding keeps the content clear of the status and navigation bars.
        // Arrangement.Center keeps the logo, title, bar and tip together as one vertically
        // centered group.
        Column(
            Modifier.fillMaxSize().systemBarsPadding().padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Oyunun ikonu, yumuşak atan bir altın halkanın ortasında.
            Box(contentAlignment = Alignment.Center) {
                // The 190 dp halo stays wider than the logo at peak pulse (150 dp × 1.07 ≈ 160.5
                // dp). Scale changes only drawing, not layout size.
                Box(
                    Modifier.size(190.dp).clip(CircleShape)
                        .background(Brush.radialGradient(listOf(Color(0xFFFFC040).copy(alpha = glow), Color.Transparent)))
                )
                Image(painterResource(R.drawable.ic_logo), null, Modifier.size(150.dp).scale(pulse))
            }
            // Üst başlık.
            OutlinedText("WIDGET", 46.sp, brush = goldBrush, strokeWidth = 12f, fontFamily = decor)
            // The second title line is larger and has a thicker stroke than the first.
            OutlinedText("RPG", 60.sp, brush = goldBrush, strokeWidth = 14f, fontFamily = decor)

            Spacer(Modifier.height(28.dp))
            // Dolan enerji barı (sahte yüzde yok — altın bir ışık süzülüyor).
            BoxWithConstraints(
                Modifier.fillMaxWidth(0.62f).height(10.dp)
                    .clip(RoundedCornerShape(5.dp)).background(Color(0x99000000))
                    .border(1.5.dp, Color(0xFFE6C070), RoundedCornerShape(5.dp))
            ) {
                // The light is 38% of the track width.
                val w = maxWidth * 0.38f
                // The offset runs from -w at slide 0, where the light is fully off the left edge,
                // to maxWidth at slide 1, where it is fully off the right edge. For example, with
                // a 200 dp track, w is 76 dp, and at slide 0.5 the offset is 276 × 0.5 − 76 = 62
                // dp. The track's clip hides the parts outside it.
                Box(
                    Modifier.offset(x = (maxWidth + w) * slide - w).width(w).fillMaxHeight()
                        .background(Brush.horizontalGradient(listOf(Color.Transparent, Color(0xFFFFD866), Color.Transparent)))
                )
            }
            Spacer(Modifier.height(10.dp))
            Text("Yükleniyor…", color = Color(0xFFFBEFD2), fontSize = 14.sp, fontWeight = FontWeight.Bold)

            Spacer(Modifier.height(18.dp))
            // The index read here is always in range because the tip loop wraps it with the
            // modulo.
            Text(
                "İpucu: ${Tips[tip]}",
                color = Color(0xFFE9D9B5), fontSize = 13.sp, lineHeight = 18.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.height(40.dp), // 2 satıra sabit — ipuçları arası kaymasın
            )
        }
    }
}

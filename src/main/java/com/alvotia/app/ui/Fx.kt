/*
 * Draws one-shot and looping glow effects with Compose, sound controls bound to Sfx, and a
 * full-screen level-up overlay that combines them. LevelUpOverlay drives BurstFx by incrementing a
 * shared Int counter, and each new value replays a 750 ms burst. RareGlint loops on its own and
 * has no trigger. SoundSettings reads Sfx fields directly and bumps a local counter after each
 * setter, so the panel reads the values again. VolRow changes nothing itself: it only reports the
 * toggled state or a clamped volume step through its callbacks.
 */
package com.alvotia.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.R
import com.alvotia.app.audio.Sfx
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * BurstFx: tick değiştiğinde (Compose key olarak) tek seferlik parıltı
 * burst'ü oynatır, sonra kendiliğinden kaybolur (zaman döngüsü yok).
 */

/** tick değiştiğinde merkezden dışa doğru sprite patlaması çizer. */
@Composable
fun BurstFx(
    tick: Int,
    modifier: Modifier = Modifier,
    color: Color = Color(0xFFFFE08A),
    count: Int = 14,
    radius: Dp = 90.dp,
    sprite: Int = R.drawable.fx_star_04,
) {
    // Progress runs from 0 to 1, and starting at 1f means nothing is drawn until tick changes.
    val prog = remember { Animatable(1f) } // 1f=bitmiş(görünmez), 0f=başlangıç
    // Holds the tick seen at first composition, so the effect can tell the initial key from a real
    // change.
    var last by remember { mutableIntStateOf(tick) }
    LaunchedEffect(tick) {
        // On the first launch tick equals last, so no burst plays; in LevelUpOverlay the step from
        // 0 to 1 fires the first burst.
        if (tick == last) return@LaunchedEffect // ilk değer: animasyon yok
        last = tick
        // Snapping to 0 restarts from the center even mid-burst; a new key cancels the previous
        // effect's animation.
        prog.snapTo(0f)
        prog.animateTo(1f, tween(750, easing = FastOutSlowInEasing))
    }
    val bmp = ImageBitmap.imageResource(sprite)
    val glow = ImageBitmap.imageResource(R.drawable.fx_flare_01)
    // Keyed on tick, so each burst gets a fresh but repeatable layout. Each Random is seeded by
    // index and tick, e.g. i=2, tick=3 gives seed 65. Each Triple holds an angle in radians (0 to
    // about 2π), a distance fraction of 0.55–1.0 and a size factor of 0.5–1.3.
    val seeds = remember(tick) {
        List(count) { i ->
            val r = Random(i * 31 + tick)
            Triple(r.nextFloat() * 6.283f, 0.55f + r.nextFloat() * 0.45f, 0.5f + r.nextFloat() * 0.8f)
        }
    }
    // Skips the Canvas entirely once the animation has finished.
    if (prog.value < 1f) {
        Canvas(modifier) {
            val p = prog.value
            // Alpha fades linearly from 1 to 0 as p goes from 0 to 1.
            val a = (1f - p).coerceIn(0f, 1f)
            val c = Offset(size.width / 2f, size.height / 2f)
            // Radius in pixels. The central flash is a square of 1.2r centered on c, drawn at 0.8
            // of the fade alpha and tinted with SrcIn, so only the sprite's shape takes the color.
            val r = radius.toPx()
            // Orta flaş
            drawImage(
                glow, IntOffset.Zero, IntSize(glow.width, glow.height),
                IntOffset((c.x - r * 0.6f).toInt(), (c.y - r * 0.6f).toInt()),
                IntSize((r * 1.2f).toInt(), (r * 1.2f).toInt()), 0.8f * a,
                colorFilter = ColorFilter.tint(color, BlendMode.SrcIn)
            )
            // Each particle travels outward along its angle to frac·r at p=1; e.g. frac 0.8 with
            // the default 90dp reaches 72dp.
            seeds.forEach { (ang, frac, sz) ->
                val d = r * frac * p
                val x = c.x + cos(ang) * d
                val y = c.y + sin(ang) * d
                // Size shrinks to half by the end: 14dp × size factor × (1 − p/2), floored at 2px
                // so it never vanishes.
                val s = (14.dp.toPx() * sz * (1f - p * 0.5f)).toInt().coerceAtLeast(2)
                // Subtracting s/2 centers the sprite on its point.
                drawImage(bmp, IntOffset.Zero, IntSize(bmp.width, bmp.height),
                    IntOffset((x - s / 2).toInt(), (y - s / 2).toInt()), IntSize(s, s), a,
                    colorFilter = ColorFilter.tint(color, BlendMode.SrcIn))
            }
        }
    }
}

/** Yavaşça dönen ve nabız gibi soluklaşan renkli parıltı. */
@Composable
fun RareGlint(color: Color, modifier: Modifier = Modifier) {
    // Rotation and alpha run independently under one transition.
    val inf = rememberInfiniteTransition(label = "glint")
    // One full turn every 6 s at constant speed.
    val rot by inf.animateFloat(0f, 360f, infiniteRepeatable(tween(6000, easing = LinearEasing)), label = "rot")
    // Pulses between 0.35 and 0.8, taking 1.4 s each way.
    val alpha by inf.animateFloat(
        0.35f, 0.8f,
        infiniteRepeatable(tween(1400), repeatMode = RepeatMode.Reverse), label = "al"
    )
    Image(
        painter = painterResource(R.drawable.fx_light_02),
        contentDescription = null,
        modifier = modifier.rotate(rot),
        alpha = alpha,
        colorFilter = ColorFilter.tint(color, BlendMode.SrcIn)
    )
}

/** Ayarlar içi ses kontrolleri: müzik/efekt aç-kapa + seviye (%). */
@Composable
fun SoundSettings() {
    // Sfx values are read directly rather than through Compose state, so this counter is bumped
    // after every setter to force a recomposition.
    var tick by remember { mutableIntStateOf(0) } // yeniden-okuma tetikleyici
    val s = Sfx
    // Reading the state here subscribes this scope to it.
    tick // okunur ki değişince yeniden çizilsin
    Text("Ses", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = display)
    // Volumes stored as 0..1 floats are shown as whole percents truncated by toInt, and the
    // callbacks divide by 100 again.
    VolRow("Müzik", s.musicOn, (s.musicVol * 100).toInt(),
        onToggle = { s.setMusic(it); tick++ },
        onVol = { s.setMusicVol(it / 100f); tick++ })
    VolRow("Efektler", s.sfxOn, (s.sfxVol * 100).toInt(),
        onToggle = { s.setSfx(it); tick++ },
        onVol = { s.setSfxVol(it / 100f); tick++ })
}

@Composable
private fun VolRow(label: String, on: Boolean, vol: Int, onToggle: (Boolean) -> Unit, onVol: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The label shows the current state, and the click reports the opposite state; primary
        // styling is set when the channel is off.
        FancyButton(
            if (on) "$label: AÇIK" else "$label: KAPALI",
            primary = !on, modifier = Modifier.weight(1.3f), fontSize = 12, height = 40.dp,
            onClick = { onToggle(!on) }
        )
        // Steps by 10, clamped to 0..100; e.g. 5 goes to 0, and 95 with + goes to 100.
        FancyButton("−", primary = on, modifier = Modifier.width(40.dp), fontSize = 16, height = 40.dp,
            onClick = { onVol((vol - 10).coerceAtLeast(0)) })
        androidx.compose.material3.Text("%$vol", color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center, modifier = Modifier.width(44.dp))
        FancyButton("+", primary = on, modifier = Modifier.width(40.dp), fontSize = 16, height = 40.dp,
            onClick = { onVol((vol + 10).coerceAtMost(100)) })
    }
}

/** Seviye atlama ekranı: tam ekran, dev seviye + parıltı patlaması. Dokunulunca kapanır. */
@Composable
fun LevelUpOverlay(level: Int, gained: Int, onDone: () -> Unit) {
    // Üç patlama, aralarında kısa beklemeler; sonunda kendiliğinden kapanır.
    var burst by remember { mutableIntStateOf(0) }
    // Starts at 15% size and springs up to full size.
    val scale = remember { Animatable(0.15f) }
    // Keyed on level, so a new level restarts the sequence. animateTo suspends until the spring
    // settles, so the second burst waits for the scale-in.
    LaunchedEffect(level) {
        burst++                                                   // 1. patlama hemen
        scale.animateTo(1f, spring(dampingRatio = 0.42f, stiffness = 200f))
        delay(250); burst++                                      // 2. patlama
        delay(450); burst++                                      // 3. patlama
        delay(1900); onDone()                                    // hepsi bitince kapanır
    }
    // A tap anywhere dismisses early; indication = null shows no ripple.
    Box(
        Modifier.fillMaxSize().background(Color(0xAA000000))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onDone() }),
        contentAlignment = Alignment.Center
    ) {
        RareGlint(Color(0xFFFFD24D), Modifier.size(380.dp))
        // Both bursts share the burst counter, so they fire together with different colors, counts
        // and radii.
        BurstFx(tick = burst, color = Color(0xFFFFE08A), count = 26, radius = 180.dp, modifier = Modifier.size(380.dp))
        BurstFx(tick = burst, color = Color(0xFF7BE29A), count = 14, radius = 120.dp,
            sprite = R.drawable.fx_star_04, modifier = Modifier.size(300.dp))
        Column(Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            OutlinedText("SEVİYE ATLADIN!", fontSize = 26.sp, color = Color(0xFFFFE08A), strokeWidth = 7f)
            OutlinedText(level.toString(), fontSize = 96.sp, color = Color(0xFFFFFFFF),
                strokeWidth = 10f, fontFamily = androidx.compose.ui.text.font.FontFamily.Default)
            // Shown only when more than one level was gained at once.
            if (gained > 1) OutlinedText("+$gained seviye", fontSize = 18.sp, color = Color(0xFF7BE29A), strokeWidth = 5f)
            Text("Yeni haritalar ve eşyalar seni bekliyor", color = C.text, fontSize = 14.sp,
                modifier = Modifier.padding(top = 6.dp))
        }
    }
}

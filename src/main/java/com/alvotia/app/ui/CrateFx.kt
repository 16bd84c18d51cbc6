/*
 * Draws full-screen loot effects: rotating light rays, a shaking crate shown while a chest opens,
 * and a reveal card for valuable items. Items are ranked by valueRank: map-specific items 3, rare
 * 2, four or more affixes 1, others 0. isValuable and sortValuable filter and order items by that
 * rank, and RareRevealOverlay uses it to pick colour, banner, ray count and burst size. The reveal
 * shows the first entry of vm.reveal, and any tap or its button calls vm.dismissReveal. Its sound,
 * burst and spring-in state is keyed on the item id, so they restart whenever a different item
 * becomes first.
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
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.Affix
import com.alvotia.app.data.Item

/* ---------- Animated light rays (items + parchment) ---------- */

/** Slowly rotating radial light rays. */
@Composable
fun LightRays(color: Color, modifier: Modifier = Modifier, beams: Int = 14, speed: Int = 9000) {
    // The angle runs linearly from 0 to 360 and restarts, so the rays turn at a constant rate;
    // speed is the period in milliseconds, so 9000 gives one full turn every 9 seconds.
    val t = rememberInfiniteTransition("rays")
    val a by t.animateFloat(0f, 360f, infiniteRepeatable(tween(speed, easing = LinearEasing)), "a")
    Canvas(modifier) {
        val c = Offset(size.width / 2, size.height / 2)
        // The ray length is 0.75 of the longer side. On a 400x800 canvas r is 600, so a ray from
        // the centre (200,400) reaches past the top edge, which is only 400 away.
        val r = maxOf(size.width, size.height) * 0.75f
        rotate(a, pivot = c) {
            // Beams are spaced evenly around the circle, so 14 beams sit about 25.7 degrees apart.
            val sweep = 360f / beams
            for (i in 0 until beams) {
                rotate(i * sweep, pivot = c) {
                    // Each beam is a thin triangle from the centre to a base at distance r, with
                    // half-width 0.075r; at r = 600 the far end is 90 px wide.
                    val path = Path().apply {
                        moveTo(c.x, c.y)
                        lineTo(c.x - r * 0.075f, c.y - r)
                        lineTo(c.x + r * 0.075f, c.y - r)
                        close()
                    }
                    // The gradient fades from 0.55 alpha at the centre to fully transparent at r,
                    // so each beam dims toward its tip.
                    drawPath(path, Brush.radialGradient(listOf(color.copy(alpha = 0.55f), color.copy(alpha = 0f)), c, r))
                }
            }
        }
    }
}

/* ---------- Chest open animation: shake + pulse + rarity glow ---------- */

@Composable
fun ChestOpenOverlay(kind: String) {
    // Kinds not listed here fall through to the default colour.
    val glow = when (kind) {
        "Boss" -> Color(0xFFB45CFF)
        "MapSpecific" -> C.mapItem
        "Rare" -> C.rare
        "CraftMaterial" -> C.craft
        "ChargeShard" -> Color(0xFF38D6F0)
        else -> Color(0xFFE0A860)
    }
    val t = rememberInfiniteTransition("chest")
    // Both animations share one transition. Shake swings between -9 and +9 degrees every 110 ms
    // and back, while pulse scales between 0.92 and 1.12 over 420 ms.
    val shake by t.animateFloat(-9f, 9f, infiniteRepeatable(tween(110, easing = LinearEasing), RepeatMode.Reverse), "s")
    val pulse by t.animateFloat(0.92f, 1.12f, infiniteRepeatable(tween(420, easing = FastOutSlowInEasing), RepeatMode.Reverse), "p")
    val icon = crateIcon(kind)
    val src = remember { MutableInteractionSource() }
    // The clickable has no indication and an empty action, so it absorbs taps meant for the screen
    // beneath without showing a ripple.
    Box(Modifier.fillMaxSize().background(Color(0xCC0A0604)).clickable(interactionSource = src, indication = null) {}, contentAlignment = Alignment.Center) {
        LightRays(glow, Modifier.fillMaxSize(), beams = 12, speed = 5000)
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Box(Modifier.size(170.dp).scale(pulse).rotate(shake), contentAlignment = Alignment.Center) {
                GIcon(icon, 150.dp)
            }
            OutlinedText("GANİMET AÇILIYOR…", 20.sp, strokeWidth = 5f)
        }
    }
}

/* ---------- Valuable-item reveal (4-affix / rare / map) ---------- */

private fun valueRank(i: Item): Int = when {
    // Order matters: a map-specific item with four affixes still ranks 3, not 1.
    i.rarity == "MapSpecific" -> 3
    i.rarity == "Rare" -> 2
    i.affixes.size >= 4 -> 1
    else -> 0
}

/**
 * Sorting by name gives the affix lines a fixed order whatever order the item stores them in.
 */
private val Item.affixesSorted get() = affixes.sortedBy { it.name }
private fun Affix.affixText() = "${name} +${value}${unit}"

fun isValuable(i: Item): Boolean = valueRank(i) > 0

/** Most valuable first (map ≻ rare ≻ 4-affix). */
fun sortValuable(items: List<Item>): List<Item> = items.filter { isValuable(it) }.sortedByDescending { valueRank(it) }

/** Full-screen reveal for valuable drops the player should actually notice.
 *  Queued so a clustered drop shows each one as its own pop. */
@Composable
fun RareRevealOverlay(vm: GameVm) {
    // With an empty queue nothing is drawn.
    val cur = vm.reveal.firstOrNull() ?: return
    val rank = valueRank(cur)
    val col = when (rank) { 3 -> Color(0xFFFFB347); 2 -> Color(0xFF4FA3FF); else -> Color(0xFFB8FF9A) }
    val tag = when (rank) { 3 -> "EFSANE EŞYA!"; 2 -> "NADİR EŞYA!"; else -> "4 DAMGALI EŞYA!" }
    // This counter starts at 0 for each new item id and is raised once by the effect below,
    // handing BurstFx a changed value per item.
    val key = remember(cur.id) { mutableIntStateOf(0) }
    LaunchedEffect(cur.id) { key.intValue++; Sfx.play(if (rank >= 3) "levelup" else "rare") }
    val sp = remember(cur.id) { Animatable(0f) }
    // A spring with damping 0.55 overshoots past 1 before settling, so the scale below can briefly
    // exceed 1.0 (sp = 1.1 gives 1.04), and alpha is clamped to stay within 0 to 1.
    LaunchedEffect(cur.id) { sp.animateTo(1f, spring(0.55f, 180f)) }
    val src = remember { MutableInteractionSource() }
    Box(
        Modifier.fillMaxSize().background(Color(0xE6070403)).clickable(interactionSource = src, indication = null) { vm.dismissReveal() },
        contentAlignment = Alignment.Center,
    ) {
        LightRays(col, Modifier.fillMaxSize(), beams = if (rank >= 3) 18 else 12, speed = if (rank >= 3) 7000 else 10000)
        BurstFx(key.intValue, Modifier.fillMaxSize(), col, count = if (rank >= 3) 30 else 18, radius = 170.dp, sprite = R.drawable.fx_star_06)
        // Scale grows from 0.6 at sp = 0 to 1.0 at sp = 1.
        Column(Modifier.padding(24.dp).scale(0.6f + sp.value * 0.4f).alpha(sp.value.coerceIn(0f, 1f)), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedText(tag, (if (rank >= 3) 30 else 26).sp, color = col, strokeWidth = 7f)
            Box(Modifier.size(140.dp), contentAlignment = Alignment.Center) { ItemCell(cur, highlight = true, size = 128.dp) }
            OutlinedText(cur.name.trUp(), 18.sp, modifier = Modifier.fillMaxWidth(), maxLines = 2, strokeWidth = 5f)
            // When typeName is empty, the slot name is shown instead.
            Text("${cur.typeName.ifEmpty { slotTr(cur.slot) }} • Seviye ${cur.level} • ${rarityName(cur.rarity)}", color = C.muted, fontSize = 13.sp, textAlign = TextAlign.Center)
            Column(Modifier.fillMaxWidth(0.9f), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) { MainValueBar(cur) }
            for (a in cur.affixesSorted) Text("• ${a.affixText()}", color = C.ok, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The count excludes the item on screen: with three queued items it reports 2 more.
            if (vm.reveal.size > 1) Text("Sırada ${vm.reveal.size - 1} değerli eşya daha", color = C.gold, fontSize = 12.sp)
            // The label switches to the final one when this is the last queued item.
            FancyButton(if (vm.reveal.size > 1) "SIRADAKİ" else "TAMAM", modifier = Modifier.fillMaxWidth(0.7f), primary = true, height = 48.dp, fontSize = 17) { vm.dismissReveal() }
        }
    }
}

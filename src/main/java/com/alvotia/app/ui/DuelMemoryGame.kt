/*
 * Runs one turn of a memory duel as a full-screen dialog: each round lights a sequence of gem pads
 * one at a time, then the player repeats it, and every tap's pad index and elapsed milliseconds
 * are recorded per round. DuelMemoryGame holds all turn state and drives it through chained
 * effects. Pressing start launches the round effect, which plays a countdown and the reveal and
 * then opens input. A finished or failed input sets phase 2, and the advance effect then either
 * bumps round, which re-runs the round effect, or passes every collected round to onSubmit.
 * Fighter, RoundPips and GemPad only draw from the values they are given; gem tap callbacks feed
 * input back into that state.
 */
package com.alvotia.app.ui

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.graphics.painter.Painter
import com.alvotia.app.R
import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.DuelTapRoundBody
import com.alvotia.app.data.DuelTurnStart
import kotlinx.coroutines.delay

/**
 * Palette for the gem pads, indexed by pad number. It has nine entries, so the dial is a 3×3 grid
 * of pads 0–8. The values in each round's sequence are compared against these indices.
 */
private val GemColors = listOf(
    Color(0xFFD9433F), Color(0xFFE08A2E), Color(0xFFE2C44A),
    Color(0xFF45B36A), Color(0xFF3FB5B0), Color(0xFF4A78D6),
    Color(0xFF8B5CCB), Color(0xFFD65B9E), Color(0xFFBFC5CE),
)

/**
 * Hosts the whole turn. game.rounds holds one list of pad indices per round, and onSubmit receives
 * one DuelTapRoundBody per round played, in order. onExit is wired to back, dialog dismissal and
 * the exit button, but it does not itself stop the timers.
 */
@Composable
fun DuelMemoryGame(
    game: DuelTurnStart,
    onExit: () -> Unit,
    onSubmit: (List<DuelTapRoundBody>) -> Unit,
) {
    val rounds = game.rounds
    val duel = game.duel
    // Nothing is revealed and no pad is enabled until the start button sets this flag.
    var started by remember { mutableStateOf(false) }
    var round by remember { mutableIntStateOf(0) }
    var phase by remember { mutableIntStateOf(0) }   // 0 watch, 1 input, 2 done
    // Pad index shown during the reveal, or -1 between reveal steps.
    var lit by remember { mutableIntStateOf(-1) }
    // Pad that was just tapped, or -1. It drives the short green or red rim flash.
    var flash by remember { mutableIntStateOf(-1) }
    var flashOk by remember { mutableStateOf(true) }
    // Countdown digit 3, 2, 1, or 0 once the countdown is over.
    var count by remember { mutableIntStateOf(0) }
    // Pad indices tapped in the current round. Its size is also the position in the sequence that
    // the next tap must match.
    val taps = remember { mutableStateListOf<Int>() }
    // Milliseconds from inputStart to each tap, parallel to taps.
    val times = remember { mutableStateListOf<Int>() }
    // A plain list rather than snapshot state, because it is never read during composition and is
    // only handed to onSubmit.
    val results = remember { mutableListOf<DuelTapRoundBody>() }
    var inputStart by remember { mutableLongStateOf(0L) }
    // Seeded once from game.maxSeconds. It is only used for the label under the dial and does not
    // end rounds or submit anything.
    var secondsLeft by remember { mutableIntStateOf(game.maxSeconds) }
    val haptic = LocalHapticFeedback.current

    BackHandler { onExit() }
    // Turn budget: counts down once per second while the screen is open.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it starts on first composition whether or not the player has pressed
        // start. It stops at 0 and is not restarted by later rounds.
        while (secondsLeft > 0) {
            delay(1000)
            secondsLeft -= 1
        }
    }

    // Round execution: countdown → reveal sequence → input window.
    LaunchedEffect(round, started) {
        // The effect restarts whenever round or started changes, and it does nothing before start
        // or after the last round. Once round equals rounds.size, the reveal cannot start again.
        if (!started || round >= rounds.size) return@LaunchedEffect
        phase = 0
        // Resets the previous round's input so that the status counter and the taps.size index
        // start from zero.
        taps.clear(); times.clear(); flashOk = true
        // Countdown: count goes 3, 2, 1 at 750 ms each. While it runs, count == idx + 1 in the
        // grid makes pads 2, 1 and 0 glow in turn.
        for (n in 3 downTo 1) {
            count = n; Sfx.play("tab"); delay(750)
        }
        count = 0; delay(150)
        // Each pad lights for 560 ms and goes dark for 260 ms. A 4-pad round takes 2250 + 150 +
        // 4×820 = 5680 ms from start before input opens.
        for (p in rounds[round]) {
            lit = p; Sfx.play("tab"); delay(560)
            lit = -1; delay(260)
        }
        // Taken just before enabling input, so tap times are measured from when the pads become
        // tappable.
        inputStart = SystemClock.elapsedRealtime()
        phase = 1
    }
    // Turns off the tap flash 170 ms after each new value of flash.
    LaunchedEffect(flash) {
        if (flash >= 0) {
            delay(170)
            flash = -1
        }
    }
    // Round finished — move on.
    LaunchedEffect(phase, round) {
        if (phase != 2) return@LaunchedEffect
        // The 700 ms pause leaves the final flash and the filled pip visible before the next
        // round's countdown replaces them.
        delay(700)
        if (round + 1 >= rounds.size) {
            // Pinning round to rounds.size stops the round effect, disables pads, marks every pip
            // done, hides the exit button and shows the sending status.
            round = rounds.size
            onSubmit(results.toList())
        } else {
            round += 1
        }
    }

    // Picks this player's and the other side's values from the duel depending on iAmChallenger.
    // When it is false, "my" values come from the opponent fields.
    val myName = if (duel.iAmChallenger) duel.challengerName else duel.opponentName
    val enName = if (duel.iAmChallenger) duel.opponentName else duel.challengerName
    val myHp = if (duel.iAmChallenger) duel.challengerHp else duel.opponentHp
    val myMax = if (duel.iAmChallenger) duel.challengerMaxHp else duel.opponentMaxHp
    val enHp = if (duel.iAmChallenger) duel.opponentHp else duel.challengerHp
    val enMax = if (duel.iAmChallenger) duel.opponentMaxHp else duel.challengerMaxHp

    // Back presses are not turned into dismissal by the dialog properties. Any other dismiss
    // request exits.
    Dialog(
        onDismissRequest = { onExit() },
        properties = DialogProperties(
            dismissOnBackPress = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        KeepBarsHidden(true)
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xFF2B1F14), Color(0xFF17100A), Color(0xFF0B0805))
                    )
                )
        ) {
            // Warm glow layered over the base gradient. Its center and radius are fixed pixel
            // values, so its placement does not scale with the screen.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.radialGradient(
                            listOf(Color(0x33E6B050), Color.Transparent),
                            center = androidx.compose.ui.geometry.Offset(540f, 1100f),
                            radius = 1100f,
                        )
                    )
            )
            Column(
                Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // VS bar
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Local player on the left with a green bar, the other side on the right with
                    // a red bar. Equal weights split the row width evenly.
                    Fighter(true, myName, myHp, myMax, Color(0xFF3DBE6A), Modifier.weight(1f))
                    Text(
                        "⚔",
                        color = C.gold,
                        fontSize = 26.sp,
                        modifier = Modifier.padding(top = 26.dp),
                    )
                    Fighter(false, enName, enHp, enMax, Color(0xFFE5303C), Modifier.weight(1f))
                }

                OutlinedText(
                    "HAFIZA DÜELLOSU", 19.sp, Modifier.fillMaxWidth(),
                    strokeWidth = 5f, textAlign = TextAlign.Center,
                )

                // Each pip shows the length of its round, taken from the sequence lists
                // themselves.
                RoundPips(rounds.map { it.size }, round, phase)

                // Game area
                Column(
                    Modifier.weight(1f).fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The order of the branches matters. The round >= rounds.size branch comes
                    // before the phase branches, so rounds[round] below is only read while round
                    // is in range.
                    val status = when {
                        !started -> "Hazır olunca BAŞLA'ya bas"
                        round >= rounds.size -> "Gönderiliyor…"
                        phase == 0 && count > 0 -> "Tur ${round + 1} başlıyor…"
                        phase == 0 -> "İZLE: tuşların sırasını aklında tut"
                        phase == 1 -> "SIRA SENDE: aynı sırayla bas (${taps.size}/${rounds[round].size})"
                        else -> "Tamam!"
                    }
                    Text(
                        status,
                        color = if (phase == 1 && started) C.ok else C.gold,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(bottom = 10.dp),
                    )
                    // Dark-fantasy gem dial: responsive grid sized to fit.
                    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        val gap = 10.dp
                        val maxB = with(LocalDensity.current) {
                            // Largest pad that fits three across and three down with two 10 dp
                            // gaps each way. For example, maxWidth 360 dp gives (360 − 20) / 3 ≈
                            // 113 dp per pad.
                            val byW = (maxWidth - gap * 2f) / 3f
                            val byH = (maxHeight - gap * 2f) / 3f
                            if (byW < byH) byW else byH
                        }
                        // Pads are capped at 116 dp, so on wide screens the grid stays at most
                        // 116×3 + 20 = 368 dp wide.
                        val btn = if (maxB > 116.dp) 116.dp else maxB
                        Box(Modifier.width(btn * 3f + gap * 2f), contentAlignment = Alignment.Center) {
                            // indices 0..8 chunked into rows [0,1,2], [3,4,5], [6,7,8].
                            val grid = GemColors.indices.chunked(3)
                            Column(
                                verticalArrangement = Arrangement.spacedBy(gap),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                grid.forEach { trio ->
                                    Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                                        trio.forEach { idx ->
                                            GemPad(
                                                idx = idx,
                                                size = btn,
                                                on = (phase == 0 && lit == idx) || count == idx + 1,
                                                flashed = flash == idx,
                                                flashOk = flashOk,
                                                enabled = started && phase == 1 && round < rounds.size,
                                            ) {
                                                // Ignores a tap that arrives after the sequence is
                                                // already full, so rounds[round][taps.size] below
                                                // never reads past the end of the round.
                                                if (taps.size >= rounds[round].size) return@GemPad
                                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                                Sfx.play("tab")
                                                flash = idx
                                                // Read before the tap is appended, so it is the
                                                // expected pad at this tap's position. For sequence
                                                // [4, 1, 7] with taps [4], want is 1.
                                                val want = rounds[round][taps.size]
                                                taps.add(idx)
                                                // Elapsed time since input opened, as whole
                                                // milliseconds. A tap 1.2 s after input opens
                                                // records 1200.
                                                times.add(
                                                    (SystemClock.elapsedRealtime() - inputStart).toInt()
                                                )
                                                // Wrong tap ends the attempt immediately.
                                                if (idx != want) {
                                                    flashOk = false
                                                    // A wrong tap closes the round at once. It records
                                                    // the taps and times so far, including this tap.
                                                    phase = 2
                                                    results.add(
                                                        DuelTapRoundBody(taps.toList(), times.toList())
                                                    )
                                                    return@GemPad
                                                }
                                                // All positions matched, so the round completes with
                                                // a full, correct record and the advance effect
                                                // takes over.
                                                if (taps.size >= rounds[round].size) {
                                                    flashOk = true
                                                    phase = 2
                                                    results.add(
                                                        DuelTapRoundBody(taps.toList(), times.toList())
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Remaining turn time.
                val sMin = secondsLeft / 60
                // Minutes and zero-padded seconds: 125 seconds shows as 2:05. Below 60 seconds the
                // label turns red.
                val sSec = "%02d".format(secondsLeft % 60)
                Text(
                    "Kalan süre $sMin:$sSec",
                    color = if (secondsLeft < 60) Color(0xFFFF8A8A) else C.muted,
                    fontSize = 13.sp,
                )
                // Instructions and the start button only appear before the turn starts. Pressing
                // start also triggers the round effect through its started key.
                if (!started) {
                    Text(
                        "Tuşlar sırayla yanacak; aynı sırayla bas. 5 tur: 4, 5, 6, 7, 8 tuş. Başarın kadar hasar verirsin.",
                        color = C.muted,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 14.sp,
                    )
                    FancyButton(
                        "BAŞLA", modifier = Modifier.fillMaxWidth(),
                        fontSize = 20, height = 56.dp,
                    ) { started = true }
                }
                // The exit button stays available until the last round's result is being
                // submitted.
                if (round < rounds.size) {
                    FancyButton(
                        "ÇIK (tur süre dolana kadar açık kalır)",
                        modifier = Modifier.fillMaxWidth(), fontSize = 12, height = 38.dp,
                        primary = false,
                    ) { onExit() }
                }
            }
        }
    }
}

/**
 * One side of the VS bar: avatar, name and a health bar with an "hp / max" label. Only the local
 * player gets the knight image; the other side gets BossPortrait.
 */
@Composable
private fun Fighter(
    me: Boolean,
    name: String,
    hp: Int,
    max: Int,
    color: Color,
    modifier: Modifier,
) {
    Column(
        modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        val avatarSize = 78.dp
        if (me) {
            // Avatar size in pixels, so the image offsets below scale with screen density.
            val sqPx = with(LocalDensity.current) { avatarSize.toPx() }
            Box(
                Modifier
                    .size(avatarSize)
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        Brush.radialGradient(
                            listOf(Color(0xFF3A4A66), Color(0xFF1A2236))
                        )
                    )
                    .border(3.dp, Color(0xFFE6C070), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                // Enlarged 2.3× around an origin near the top-center of the drawable, then shifted
                // by fractions of the avatar size. Only that region of the scene shows inside the
                // rounded frame.
                Image(
                    painterResource(R.drawable.hero_scene_knight),
                    null,
                    Modifier.fillMaxSize().graphicsLayer(
                        scaleX = 2.3f,
                        scaleY = 2.3f,
                        translationX = sqPx * -0.03f,
                        translationY = sqPx * 0.30f,
                        transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0.53f, 0.11f),
                    ),
                    contentScale = ContentScale.Crop,
                    alignment = Alignment.TopCenter,
                )
            }
        } else {
            BossPortrait(0, avatarSize)
        }
        Text(
            name,
            color = C.text,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        // Health fraction for the bar. max is floored at 1 to avoid dividing by zero, and the
        // result is clamped to 0..1. For example, hp 30 of 120 gives 0.25, and a negative hp gives
        // 0.
        val frac = (hp.toFloat() / max.coerceAtLeast(1)).coerceIn(0f, 1f)
        GameBar(value = frac, color = color, height = 20.dp, label = "$hp / $max")
    }
}

/**
 * Thin wrapper that accepts contentScale and alignment as named arguments and passes them in the
 * order the foundation Image expects them.
 */
@Composable
private fun Image(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center,
) {
    androidx.compose.foundation.Image(painter, contentDescription, modifier, alignment, contentScale)
}

@Composable
private fun RoundPips(lengths: List<Int>, round: Int, phase: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A round is done once it is behind the current one, or when it is the current one and in
        // phase 2. For round 2 in phase 1, pips 1 and 2 are done, pip 3 is current and enlarged,
        // and pips 4 and 5 are dim. When round equals the round count, all pips are done.
        lengths.forEachIndexed { i, len ->
            val done = i < round || (i == round && phase == 2)
            val current = i == round && !done
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                val dot = if (current) 30.dp else 24.dp
                val brush = when {
                    done -> Brush.verticalGradient(
                        listOf(Color(0xFFF3D78A), Color(0xFFB88A3A))
                    )
                    current -> Brush.verticalGradient(
                        listOf(Color(0xFFFFFFFF), Color(0xFFE6C070))
                    )
                    else -> Brush.verticalGradient(
                        listOf(Color(0xFF3A2C1D), Color(0xFF241A10))
                    )
                }
                val ring = if (done || current) Color(0xFFE6C070) else Color(0xFF6B4D20)
                Box(
                    Modifier
                        .size(dot)
                        .clip(CircleShape)
                        .background(brush)
                        .border(2.dp, ring, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "${i + 1}",
                        color = if (done || current) Color(0xFF3A2410) else C.muted,
                        fontSize = if (current) 15.sp else 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    "$len tuş",
                    color = if (current) C.gold else C.muted,
                    fontSize = 10.sp,
                )
            }
        }
    }
}

/**
 * One tappable gem pad whose glow, scale and rim color follow a single animated intensity. Taps
 * reach onTap only while enabled is true.
 */
@Composable
fun GemPad(
    idx: Int,
    size: Dp,
    on: Boolean,
    flashed: Boolean,
    flashOk: Boolean,
    enabled: Boolean,
    onTap: () -> Unit,
) {
    val gem = GemColors[idx]
    // Animates toward full glow when the pad is lit or just tapped, and toward none otherwise.
    val target = if (on || flashed) 1f else 0f
    val intensity by animateFloatAsState(
        targetValue = target,
        animationSpec = tween(if (on || flashed) 70 else 220),
        label = "glow",
    )
    // The rim is green or red only while the tap flash is showing. At other times it blends toward
    // gold as the pad lights.
    val rim = when {
        flashed -> if (flashOk) Color(0xFF7CE08F) else Color(0xFFFF6A6A)
        else -> Color(0xFFE6C070)
    }
    val interaction = remember { MutableInteractionSource() }
    Box(
        Modifier
            .size(size)
            .graphicsLayer {
                // Grows the pad by up to 6% at full glow without changing its layout size.
                val s = 1f + 0.06f * intensity
                scaleX = s
                scaleY = s
            }
            .clip(RoundedCornerShape(16.dp))
            .background(
                Brush.verticalGradient(
                    listOf(
                        lerp(Color(0xFF4A3B2B), gem, 0.25f * intensity),
                        Color(0xFF241A10),
                    )
                )
            )
            .border(
                3.dp,
                Brush.verticalGradient(
                    listOf(lerp(Color(0xFF8A6A3A), rim, intensity), Color(0xFF4A3520))
                ),
                RoundedCornerShape(16.dp),
            )
            .clickable(interactionSource = interaction, indication = null, enabled = enabled) {
                onTap()
            },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val center = androidx.compose.ui.geometry.Offset(this.size.width / 2f, this.size.height / 2f)
            // Gem radius is 27% of the shorter side. For a 116 dp pad that is about 31 dp, with
            // the outer glow reaching 2.3× that.
            val r = this.size.minDimension * 0.27f
            // Outer glow when lit
            if (intensity > 0f) {
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(
                            gem.copy(alpha = 0.75f * intensity),
                            Color.Transparent,
                        ),
                        center = center,
                        radius = r * 2.3f,
                    ),
                    radius = r * 2.3f,
                    center = center,
                )
            }
            // Gem body
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(
                        lerp(gem, Color.White, intensity * 0.55f),
                        gem.copy(alpha = 0.35f + intensity * 0.65f),
                        gem.copy(alpha = 0.18f + intensity * 0.5f),
                    ),
                    center = androidx.compose.ui.geometry.Offset(
                        center.x - r * 0.3f,
                        center.y - r * 0.3f,
                    ),
                    radius = r * 1.4f,
                ),
                radius = r,
                center = center,
            )
            // Thin dark outline that keeps the gem edge visible when it is unlit.
            drawCircle(
                color = Color(0xAA000000),
                radius = r,
                center = center,
                style = Stroke(width = 2f),
            )
            // Glint
            drawCircle(
                color = Color.White.copy(alpha = 0.25f + 0.55f * intensity),
                radius = r * 0.22f,
                center = androidx.compose.ui.geometry.Offset(
                    center.x - r * 0.35f,
                    center.y - r * 0.38f,
                ),
            )
        }
    }
}

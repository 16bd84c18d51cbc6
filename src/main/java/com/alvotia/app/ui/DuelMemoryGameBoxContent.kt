/*
 * Shows a 3x3 grid of tiles for a memory duel round, records the player's taps against the current
 * round's sequence, and overlays a countdown number. All state is held by the caller and passed
 * in; the composable reads the lit, flash, phase and round states to style each tile and decide
 * whether it takes taps. Each tap appends the tile index and the elapsed time since
 * inputStartState. Once the tap count reaches the sequence length, the round's positions and times
 * go into results and the phase becomes 2. Input counts only while started is true and phase is 1.
 */
package com.alvotia.app.ui

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.DuelTapRoundBody

internal class DuelMemoryGameBoxContent(
    private val rounds: List<List<Int>>,
    private val haptic: HapticFeedback,
    private val results: MutableList<DuelTapRoundBody>,
    private val litState: MutableIntState,
    private val flashState: MutableIntState,
    private val flashOkState: MutableState<Boolean>,
    private val startedState: MutableState<Boolean>,
    private val phaseState: MutableIntState,
    private val roundState: MutableIntState,
    private val taps: SnapshotStateList<Int>,
    private val times: SnapshotStateList<Int>,
    private val inputStartState: MutableLongState,
    private val countState: MutableIntState,
) {

    /** Tap on a tile. */
    private fun onGem(idx: Int) {
        // The sequence is looked up by roundState at tap time, so roundState must already be below
        // rounds.size; the grid's interactive check keeps taps off otherwise.
        val seq = rounds[roundState.intValue]
        // Extra taps after the sequence is full are dropped, so each round adds exactly one
        // result.
        if (taps.size >= seq.size) return
        // Compares the tap with the expected tile at the same position. For example, with seq [4,
        // 0, 8] a first tap on 4 sets true. A wrong tap is still recorded rather than rejected.
        flashOkState.value = seq[taps.size] == idx
        taps.add(idx)
        // Milliseconds since input began, narrowed to Int.
        times.add((SystemClock.elapsedRealtime() - inputStartState.longValue).toInt())
        flashState.intValue = idx
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        Sfx.play("tab")
        if (taps.size == seq.size) {
            // toList snapshots both lists, so later changes to taps and times leave the stored
            // body unchanged.
            results.add(
                DuelTapRoundBody(
                    pos = taps.toList(),
                    ms = times.toList(),
                )
            )
            // Leaving phase 1 makes every tile non-interactive on the next recomposition.
            phaseState.intValue = 2
        }
    }

    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        with(boxScope) {
            val vw = maxWidth
            // Width minus 24dp of padding and two 10dp gaps, split three ways and capped at 104dp.
            // For example, maxWidth 360dp gives (360 - 24 - 20) / 3 ≈ 105.3dp, so 104dp is used.
            val side = minOf((vw - 24.dp - (10.dp * 2)) / 3, 104.dp)
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Brush.verticalGradient(listOf(Color(0xFF3A2C1D), Color(0xFF1E150D))))
                    .border(
                        3.dp,
                        Brush.verticalGradient(listOf(Color(0xFFE6C070), Color(0xFF6B4D20))),
                        RoundedCornerShape(20.dp),
                    )
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                for (ri in 0 until 3) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for (ci in 0 until 3) {
                            // Row-major index from 0 to 8; row 1, column 2 gives 5.
                            val idx = ri * 3 + ci
                            val lit = litState.intValue == idx
                            val fl = flashState.intValue == idx
                            // One flag is shared by all tiles and reflects the most recent tap.
                            val fok = flashOkState.value
                            val interactive = startedState.value &&
                                phaseState.intValue == 1 &&
                                roundState.intValue < rounds.size
                            GemPad(
                                idx = idx,
                                size = side,
                                on = lit,
                                flashed = fl,
                                flashOk = fok,
                                enabled = interactive,
                                onTap = remember(rounds, idx, haptic, results) { { onGem(idx) } },
                            )
                        }
                    }
                }
            }

            // The overlay is drawn after the grid, so it sits on top of it; a count of zero or
            // less hides it.
            if (countState.intValue > 0) {
                Box(
                    modifier = Modifier
                        .size(120.dp)
                        .clip(CircleShape)
                        .background(Color(0xE6120C08))
                        .border(4.dp, Color(0xFFE6C070), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "${countState.intValue}",
                        color = Color(0xFFFFE9A8),
                        fontWeight = FontWeight.Bold,
                        fontSize = 72.sp,
                    )
                }
            }
        }
    }
}

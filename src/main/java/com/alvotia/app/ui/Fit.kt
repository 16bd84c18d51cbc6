package com.alvotia.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

/**
 * This default applies outside FitContent.
 */
val localAvailDp = compositionLocalOf { 700f } // dp height available

/**
 * availDp / scale, e.g. 490 / 0.7 = 700 dp, is the height in the content's own unscaled dp.
 */
val LocalFitDp = compositionLocalOf { 700f } // visual (pre-scale) height, for feel

/**
 * Root wrapper that shrinks content to fit the available height: scale
 * = availDp/refHeightDp, clamped to [minScale, 1]. Measures the content at the width that
 * fills the target width once scaled (so it wraps) and scales it; the box scrolls if the
 * scaled content still overflows.
 *
 * [maxWidthDp] caps the content width so it doesn't stretch edge-to-edge on phones/tablets.
 * It's only applied when that's narrower than the screen; on a narrow phone the content
 * still fills the width normally.
 *
 * Skips scaling when the keyboard is open so text-entry screens stay at touch size.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FitContent(minScale: Float = 0.55f, maxWidthDp: Int = 520, refHeightDp: Float = 700f, content: @Composable () -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val availW = constraints.maxWidth
        val availH = constraints.maxHeight
        val scroll = rememberScrollState()
        val ime = WindowInsets.isImeVisible
        Box(Modifier.fillMaxSize().verticalScroll(scroll), contentAlignment = Alignment.TopStart) {
            val availDp = availH / LocalDensity.current.density
            // An open keyboard forces scale 1. Otherwise, 490 dp available / 700 ref = 0.7, while
            // 300 dp gives 0.43, which is clamped up to 0.55.
            val scale = if (ime) 1f else (availDp / refHeightDp).coerceIn(minScale, 1f)
            // Rebuilt only when the width, cap or scale changes.
            val policy = remember(availW, maxWidthDp, scale) { ScaledMeasurePolicy(availW, maxWidthDp, scale) }
            Layout(
                content = {
                    CompositionLocalProvider(
                        localAvailDp provides availDp,
                        LocalFitDp provides availDp / scale,
                        content = content,
                    )
                },
                measurePolicy = policy,
            )
        }
    }
}

private class ScaledMeasurePolicy(
    private val availW: Int,
    private val maxWidthDp: Int,
    private val scale: Float,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val m = measurables.first()
        val maxW = minOf(availW, maxWidthDp.dp.roundToPx())
        // Measure wider by 1/scale so the scaled result fills maxW: 1080 px at scale 0.6 measures
        // at 1800 px and is drawn 1080 px wide.
        val measureW = (maxW / scale).toInt()
        // Cap width but give the height pass unbounded room (scrollable) so sections don't squash.
        val p = m.measure(Constraints(measureW, measureW, 0, Constraints.Infinity))
        // Scale the content down from the top-left corner and center it horizontally.
        val w = (p.width * scale).toInt()
        // Centers the content when maxWidthDp caps it below the available width; otherwise x is
        // about 0.
        val x = (availW - w) / 2
        // Report the scaled height so the scroll range matches what is drawn, with at least 1 px.
        return layout(availW, maxOf(1, (p.height * scale).toInt())) {
            p.placeWithLayer(x, 0) {
                scaleX = scale; scaleY = scale; transformOrigin = TransformOrigin(0f, 0f)
            }
        }
    }
}

/*
 * Draws the scrolling world map as layered children of a BoxWithConstraintsScope. The layers are a
 * background, a base road, an animated road and the stage nodes, in that order. hasBg picks the
 * layers: biome bands with seam shadows, or a parchment scene with tiles, relief, vignette, decor,
 * compass and a base road. The xs fractions are computed once and shared by every road and node,
 * so they line up horizontally. Nodes and the lit road both sit at i·STEP + topPad. One infinite
 * transition supplies phase, which drives the moving dashes and pearls on unlocked segments.
 */
package com.alvotia.app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.alvotia.app.R
import com.alvotia.app.data.MapInfo

/**
 * World map contents: background (biomes or parchment), a winding road between
 * the stage nodes, and the nodes themselves.
 */
@Composable
fun BoxWithConstraintsScope.WorldMapBox(
    sceneH: Dp,
    hasBg: Boolean,
    count: Int,
    topPad: Dp,
    maps: List<MapInfo>,
    bgIds: List<Int>,
    activeMapId: Int?,
    activeLeft: Int,
    activeTotal: Int,
    bossMaps: Set<Int>,
    mineMaps: Set<Int>,
    onPick: (MapInfo) -> Unit
) {
    // Raw dp float: a width fraction times w is a dp offset, and times the canvas size.width it is
    // pixels.
    val w = maxWidth.value

    // horizontal position (fraction of the width) of each node
    val xs = remember(w, hasBg, count) {
        // xs holds exactly count entries. The node loop indexes it by map position, so maps must
        // not hold more than count entries.
        List(count) { i -> if (hasBg) roadViewX(i, w, count) else nodeX(i) }
    }

    // --- terrain mosaic, behind everything ---
    if (hasBg) {
        // Bands stack downward from the top, one image per id.
        Column(Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // Each id is one band, sceneH / 5 tall and cropped to the width. Five ids exactly fill
            // sceneH, and fewer leave the bottom without a band.
            bgIds.forEach { id ->
                Image(
                    painterResource(id), null,
                    Modifier.fillMaxWidth().height(sceneH / 5),
                    contentScale = ContentScale.Crop
                )
            }
        }
        // Four seams between five bands, each shadow 60 dp tall and centred on the join. They line
        // up only while each band is sceneH / 5 tall.
        for (k in 1 until 5) { // shadow on the seams between bands
            // For example, with sceneH = 1000 dp the seams sit at 200, 400, 600 and 800 dp, and
            // the first shadow spans 170 to 230 dp.
            Box(Modifier.offset(y = k * (sceneH / 5) - 30.dp)
                .fillMaxWidth()
                .height(60.dp)
                .background(Brush.verticalGradient(listOf(Color.Transparent,
                    Color(0x442A2218), Color.Transparent))))
        }
    }

    // --- lithograph / parchment ---
    if (!hasBg) Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        // No stretching. Each block is drawn at the image's NATURAL ASPECT
        // RATIO (cropped to fit the width). Stacked, they repeat the
        // map instead of distorting it.
        val natural = 520  // visual height of each map block, in dp
        // One more tile than fits whole, so the stack always reaches sceneH. For example, a sceneH
        // of 1300 dp gives 2 + 1 = 3 tiles covering 1560 dp, and 1040 dp also gives 3.
        val tiles = (sceneH / natural.dp).toInt() + 1
        // The tiles are stacked in the Column with no gap, so the parchment repeats seamlessly
        // downward.
        repeat(tiles) {
            Image(
                painterResource(R.drawable.cart_parchment), null,
                Modifier.fillMaxWidth().height(natural.dp),
                contentScale = ContentScale.Crop // crops the excess, does not stretch
            )
        }
    }

    // Procedural relief: a gradient in the first quarter and hills in bands.
    if (!hasBg) {
        // The Canvas fills the scene, so size.height is the whole map height and each fraction
        // below is a share of it.
        Canvas(Modifier.fillMaxSize()) {
            // Each pair is a start fraction of the height and a translucent colour for the hills
            // of that band.
            val regions = listOf(
                0f to Color(0xAA6CC04A),
                .22f to Color(0xAAE6B655),
                .45f to Color(0xAAB8DCF2),
                .68f to Color(0xAAD2441E),
                .86f to Color(0xBB5A1E96)
            )
            // first band: only the gradient, no hills on top
            drawRect(Brush.verticalGradient(listOf(
                Color(0xAA8AD65A), Color(0xAA5CAE3C)), 0f, size.height * 0.25f))
            // The 0f region is skipped because the first quarter already got the plain gradient. i
            // restarts at 0 for the .22 band.
            regions.drop(1).forEachIndexed { i, (frac, col) ->
                val top = size.height * frac
                // i · 1.7 gives the four bands 0, 1.7, 3.4 and 5.1 as the last argument, so no two
                // bands get the same value.
                hills(col, top, 26.dp.toPx(), i * 1.7f)
                // The same hills, 5 dp higher in translucent white, are laid over the coloured
                // ones.
                hills(Color(0x33FFFFFF), top - 5.dp.toPx(), 26.dp.toPx(), i * 1.7f)
            }
        }
    }

    // vignette: vertical and radial darkening
    if (!hasBg) Box(Modifier.fillMaxSize().background(Brush.verticalGradient(
        listOf(Color(0x00000000), Color(0x55000000)), 0f, 4000f)))
    // Unlike the vertical vignette, the radial one is drawn in both modes.
    Box(Modifier.fillMaxSize().background(Brush.radialGradient(
        listOf(Color.Transparent, Color(0x55301808)),
        radius = 900f)))

    // --- light decoration: one piece per node ---
    val decor = intArrayOf(
        R.drawable.cart_palm_large,
        R.drawable.cart_rocks_mountain,
        R.drawable.cart_bush,
        R.drawable.cart_lake
    )
    // Decor is drawn only over parchment. The biome bands get none.
    if (!hasBg) {
        // There is one piece per node index, so count pieces are drawn even if maps is shorter.
        for (i in 0 until count) {
            // This uses nodeX directly, which matches xs because this block only runs when hasBg
            // is false.
            val onRight = nodeX(i) < 0.5f
            // At 0.74 a 0.14·w piece ends at 0.88·w and the 0.24·w lake at 0.98·w, both inside the
            // width.
            val fx = if (onRight) 0.74f else 0.06f // side opposite the node
            // The four pieces cycle, so node 4 reuses the palm.
            val id = decor[i % decor.size]
            // The lake is twice as wide as it is tall, while the others are square. With w = 400
            // the lake is 96 × 48 dp and the others are 56 dp.
            val size = if (id == R.drawable.cart_lake)
                Modifier.size((w * 0.24f).dp, (w * 0.12f).dp)
            else
                Modifier.size((w * 0.14f).dp)
            // The top edge is i·STEP + 20 dp, the same 20 dp base the parchment road adds its 40
            // dp to.
            Image(painterResource(id), null,
                Modifier.offset((w * fx).dp, i * STEP + 20.dp).then(size).alpha(0.75f))
        }
    }

    // --- COMPASS in the corner ---
    if (!hasBg) Image(painterResource(R.drawable.cart_compass), null,
        Modifier.align(Alignment.TopEnd).padding(8.dp).size((w * 0.12f).dp).alpha(0.85f))

    // --- winding ROAD connecting the nodes ---
    if (!hasBg) Canvas(Modifier.fillMaxSize()) {
        // The base road is drawn 60 dp below each step. The lit road below uses topPad instead, so
        // the two curves coincide only when topPad is 60 dp.
        fun pt(i: Int) = Offset(size.width * xs[i], (i * STEP + 20.dp + 40.dp).toPx())
        val dirt = Color(0xFF5A3A18)
        // count − 1 segments. With count 0 or 1 the range is empty and nothing is drawn.
        for (i in 0 until count - 1) {
            // Each segment runs between neighbouring nodes, in pixels.
            val a = pt(i)
            val b = pt(i + 1)
            // smooth curve: control point shifted sideways, alternating sides
            val off = if (i % 2 == 0) +size.width * 0.06f else -size.width * 0.06f
            // With a 400 px canvas, off is ±24 px, so even segments bow right and odd ones bow
            // left.
            val ctrl = Offset((a.x + b.x) / 2 + off, (a.y + b.y) / 2)
            // A new Path per segment keeps each quadratic curve separate.
            val p = androidx.compose.ui.graphics.Path().apply {
                moveTo(a.x, a.y); quadraticBezierTo(ctrl.x, ctrl.y, b.x, b.y)
            }
            // Widest stroke first; each narrower stroke is drawn over the previous one.
            drawPath(p, Color(0xCC2E1B0A), style = Stroke(9.dp.toPx(), cap = StrokeCap.Round))
            // The 6 dp pale strip over the 9 dp dark one leaves a 1.5 dp dark rim on each side.
            drawPath(p, Color(0xFFE9CE92), style = Stroke(6.dp.toPx(), cap = StrokeCap.Round))
            // A 0.5 dp dash with round caps every 11.5 dp draws a row of dots, not a line.
            drawPath(p, Color(0xFFB5A88E), style = Stroke(4.dp.toPx(), cap = StrokeCap.Round,
                pathEffect = androidx.compose.ui.graphics.PathEffect
                    .dashPathEffect(floatArrayOf(0.5.dp.toPx(), 11.dp.toPx()))))
            // A 17.5 dp period with a 6 px phase puts these dots out of step with the 11.5 dp row.
            drawPath(p, Color(0xFF8A7C62), style = Stroke(2.5.dp.toPx(), cap = StrokeCap.Round,
                pathEffect = androidx.compose.ui.graphics.PathEffect
                    .dashPathEffect(floatArrayOf(0.5.dp.toPx(), 17.dp.toPx()), 6f)))
        }
    }

    // --- the UNLOCKED PATH follows progress ---
    val infinite = rememberInfiniteTransition(label = "roads")
    // Goes linearly from 0 to 1 every 2600 ms, then restarts at 0.
    val phase by infinite.animateFloat(0f, 1f,
        infiniteRepeatable(tween(2600, easing = LinearEasing)), label = "phase")

    // This Canvas has no hasBg check, so the lit road shows over both backgrounds. phase is read
    // inside the draw block, so it redraws each animation frame.
    Canvas(Modifier.fillMaxSize()) {
        // The y here is i·STEP + topPad, the same formula the nodes use below.
        fun pt(i: Int) = Offset(size.width * xs[i], (i * STEP + topPad).toPx())
        // One PathMeasure serves every unlocked segment: setPath rebinds it each time.
        val measure = PathMeasure()
        // This equals the 14 + 10 dp dash period, so a full phase cycle shifts the dashes by
        // exactly one period and the loop has no visible jump.
        val dash = 24.dp.toPx()

        // This loop has count − 1 segments, the same count as the base road, and draws nothing for
        // count ≤ 1.
        for (i in 0 until count - 1) {
            val a = pt(i); val b = pt(i + 1)
            // The bow rule and control point match the base road, so both curves bend the same
            // way.
            val off = if (i % 2 == 0) +size.width * 0.06f else -size.width * 0.06f
            val ctrl = Offset((a.x + b.x) / 2 + off, (a.y + b.y) / 2)
            // The curve is rebuilt here because this canvas's points use topPad.
            val p = androidx.compose.ui.graphics.Path().apply {
                moveTo(a.x, a.y); quadraticBezierTo(ctrl.x, ctrl.y, b.x, b.y)
            }
            // Segment i→i+1 lights up when its destination map is unlocked. getOrNull makes a
            // segment with no matching map draw as locked.
            val unlocked = maps.getOrNull(i + 1)?.unlocked == true
            // The outermost stroke is drawn first, and each narrower layer is painted over it.
            if (unlocked) {
                // 1) amber glow and the path's dark bed
                drawPath(p, Color(0x44FFC040),
                    style = Stroke(13.dp.toPx(), cap = StrokeCap.Round))
                // The dark bed sits inside the 13 dp glow, so the glow shows as an amber fringe.
                drawPath(p, Color(0x99241407),
                    style = Stroke(6.5.dp.toPx(), cap = StrokeCap.Round))
                // 2) animated dashes running along the segment
                drawPath(p, Color(0xFFFFD98A), style = Stroke(3.5.dp.toPx(), cap = StrokeCap.Round,
                    pathEffect = androidx.compose.ui.graphics.PathEffect
                        .dashPathEffect(floatArrayOf(14.dp.toPx(), 10.dp.toPx()), -phase * dash)))
                // 3) pearls of light travelling along the path
                measure.setPath(p, false)
                // The length is in pixels and is used to turn each pearl's phase fraction into a
                // distance.
                val len = measure.length
                // There are two pearls, k = 0 and k = 1.
                for (k in 0..1) {
                    // The two pearls sit half a cycle apart. At phase 0.7 they are at 0.7·len and
                    // 0.2·len.
                    val d = ((phase + k * 0.5f) % 1f) * len
                    // This gives the on-curve pixel point at distance d from the segment's start.
                    val pos = measure.getPosition(d)
                    // A wide faint halo is drawn first and the small bright core on top, both
                    // centred on the same point.
                    drawCircle(Color(0x66FFE9A8), 8.dp.toPx(), pos)
                    drawCircle(Color(0xFFFFF6D6), 3.2.dp.toPx(), pos)
                }
            } else {
                // locked segment: dark dashed trail
                drawPath(p, Color(0x88000000),
                    style = Stroke(6.dp.toPx(), cap = StrokeCap.Round))
                // A short 4 dp dash with a 9 dp gap, inside a 6 dp dark band, marks a segment as
                // locked.
                drawPath(p, Color(0xFF6E5F4A), style = Stroke(3.dp.toPx(), cap = StrokeCap.Round,
                    pathEffect = androidx.compose.ui.graphics.PathEffect
                        .dashPathEffect(floatArrayOf(4.dp.toPx(), 9.dp.toPx()))))
            }
        }
    }

    // --- nodes ---
    maps.forEachIndexed { i, m ->
        val x = (w * xs[i]).dp
        // Nodes use the same i·STEP + topPad as the lit road, so segment ends land on node
        // positions.
        val y = i * STEP + topPad
        // A node's x is its xs fraction times the width in dp, so it lands on both road endpoints
        // at that index.
        MapNode(m, x, y, activeMapId, activeLeft, activeTotal,
            bossMaps, mineMaps, onPick)
    }
}

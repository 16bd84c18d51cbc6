/*
 * Draws the world map: a vertically scrolling scene of region nodes with medallion or region art,
 * a name and level label, a countdown for the active map and a crown on boss maps, along with
 * enemy badge rows and an enemy showcase. WorldMap looks up the five map_bg drawables, picks the
 * road layout only when all of them exist and there are exactly 20 maps, sizes the scene and
 * scrolls to a focus index. It then hands node placement to WorldMapBox. roadViewX and pageNodePos
 * turn image-space fractions into on-screen fractions. Enemy art comes from mapEnemyIcon, with
 * monsterIcon as the fallback.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.alvotia.app.R
import com.alvotia.app.data.Kill
import com.alvotia.app.data.MapInfo

/** Sayfalı (bölge başına bir sayfa) harita düzeni; kapalı. */
private const val PAGED_WORLD_MAP = false

/** Yol görselinde her düğümün x oranı (825x1024 tile). */
internal val RoadImgX = floatArrayOf(
    0.35f, 0.65f, 0.35f, 0.65f, 0.35f, 0.65f, 0.35f, 0.65f,
    0.35f, 0.65f, 0.35f, 0.65f, 0.35f, 0.65f, 0.35f, 0.65f,
    0.35f, 0.65f, 0.35f, 0.65f,
)

/**
 * Indexed by the pager page in WorldMapPages; a page outside the five entries shows an empty name.
 */
private val RegionNames = listOf(
    "Yeşil Topraklar", "Çöl ve Buz", "Harabeler ve Kale", "Ork ve Maden Diyarı", "Gölge ve Ateş",
)

/**
 * Three rows of three. monsterIcon picks the row as (mapId - 1) mod 3 and the column as idx
 * clamped to 0..2.
 */
private val enemyRes = arrayOf(
    intArrayOf(R.drawable.en_wolf, R.drawable.en_boar, R.drawable.en_bandit),
    intArrayOf(R.drawable.en_goblin, R.drawable.en_orc, R.drawable.en_spider),
    intArrayOf(R.drawable.en_skeleton, R.drawable.en_troll, R.drawable.en_knight)
)

/**
 * Sixty entries in groups of three per map, so map ids 1..20 each get their own triplet;
 * mapEnemyIcon gives null from id 21 on.
 */
private val MapEnemyArt = intArrayOf(
    R.drawable.ic_dusman_01, R.drawable.ic_dusman_02, R.drawable.ic_dusman_03, R.drawable.ic_dusman_04, R.drawable.ic_dusman_05,
    R.drawable.ic_dusman_06, R.drawable.ic_dusman_07, R.drawable.ic_dusman_08, R.drawable.ic_dusman_09, R.drawable.ic_dusman_10,
    R.drawable.ic_dusman_11, R.drawable.ic_dusman_12, R.drawable.ic_dusman_13, R.drawable.ic_dusman_14, R.drawable.ic_dusman_15,
    R.drawable.ic_dusman_16, R.drawable.ic_dusman_17, R.drawable.ic_dusman_18, R.drawable.ic_dusman_19, R.drawable.ic_dusman_20,
    R.drawable.ic_dusman_21, R.drawable.ic_dusman_22, R.drawable.ic_dusman_23, R.drawable.ic_dusman_24, R.drawable.ic_dusman_25,
    R.drawable.ic_dusman_26, R.drawable.ic_dusman_27, R.drawable.ic_dusman_28, R.drawable.ic_dusman_29, R.drawable.ic_dusman_30,
    R.drawable.ic_dusman_31, R.drawable.ic_dusman_32, R.drawable.ic_dusman_33, R.drawable.ic_dusman_34, R.drawable.ic_dusman_35,
    R.drawable.ic_dusman_36, R.drawable.ic_dusman_37, R.drawable.ic_dusman_38, R.drawable.ic_dusman_39, R.drawable.ic_dusman_40,
    R.drawable.ic_dusman_41, R.drawable.ic_dusman_42, R.drawable.ic_dusman_43, R.drawable.ic_dusman_44, R.drawable.ic_dusman_45,
    R.drawable.ic_dusman_46, R.drawable.ic_dusman_47, R.drawable.ic_dusman_48, R.drawable.ic_dusman_49, R.drawable.ic_dusman_50,
    R.drawable.ic_dusman_51, R.drawable.ic_dusman_52, R.drawable.ic_dusman_53, R.drawable.ic_dusman_54, R.drawable.ic_dusman_55,
    R.drawable.ic_dusman_56, R.drawable.ic_dusman_57, R.drawable.ic_dusman_58, R.drawable.ic_dusman_59, R.drawable.ic_dusman_60,
)

/**
 * Index is (mapId - 1) * 3 + idx, with mapId floored so ids of 0 or below use the first triplet.
 * Example: mapId 4, idx 1 gives 3 * 3 + 1 = 10, which is ic_dusman_11; mapId 21 gives 60, past the
 * end, so the result is null.
 */
private fun mapEnemyIcon(mapId: Int, idx: Int): Int? =
    MapEnemyArt.getOrNull(((mapId - 1).coerceAtLeast(0)) * 3 + idx.coerceIn(0, 2))

/**
 * The fallback cycles the three older enemy rows by map id, so it always returns a drawable even
 * when mapEnemyIcon gives null.
 */
fun monsterIcon(mapId: Int, idx: Int): Int =
    mapEnemyIcon(mapId, idx) ?: enemyRes[(mapId - 1).coerceAtLeast(0) % enemyRes.size][idx.coerceIn(0, 2)]

/** Madalyon düşman rozeti. dim=true → soluk (açılmamış). */
@Composable
fun EnemyBadge(mapId: Int, idx: Int, size: Dp, modifier: Modifier = Modifier, dim: Boolean = false) {
    // alpha comes before clip and border, so a dim badge fades as a whole, ring included. The
    // border width scales with size: a 58dp badge gets a ring of about 3.5dp.
    Box(
        modifier = modifier.size(size).alpha(if (dim) 0.4f else 1f)
            .clip(CircleShape)
            .background(Brush.radialGradient(listOf(Color(0xFF6E1A1A), Color(0xFF2A0808), Color(0xFF120404))))
            .border(size * 0.06f, Brush.verticalGradient(listOf(
                Color(0xFFC9CED8), Color(0xFF4A5060), Color(0xFF9AA0AC))), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Glossy highlight inset by 10% of the size. It is declared before the Image, so the art
        // is drawn over it.
        Box(
            Modifier.matchParentSize().padding(size * 0.1f)
                .clip(CircleShape)
                .background(Brush.verticalGradient(listOf(Color(0x33FFFFFF), Color.Transparent)))
        )
        // Map-specific art fills 90% of the badge and is clipped to a circle. The fallback branch
        // goes through monsterIcon, which here always ends in enemyRes, and draws a smaller
        // unclipped 70% icon.
        val artRes = mapEnemyIcon(mapId, idx)
        if (artRes != null) {
            Image(
                painter = painterResource(artRes),
                contentDescription = null,
                modifier = Modifier.size(size * 0.9f).clip(CircleShape),
            )
        } else {
            Image(
                painter = painterResource(monsterIcon(mapId, idx)),
                contentDescription = null,
                modifier = Modifier.size(size * 0.7f),
            )
        }
    }
}

/** Bölgenin 3 düşman rozeti (dim=açılmamış için soluk). */
@Composable
fun MonsterRow(mapId: Int, size: Dp, modifier: Modifier = Modifier, dim: Boolean = false) {
    // Gap between badges is 10% of the badge size.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(size * 0.1f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Indices 0..2 are exactly the range that EnemyBadge's lookups clamp idx to.
        repeat(3) { i -> EnemyBadge(mapId, i, size, dim = dim) }
    }
}

/** Düğüm simgesi: 17. bölgeden itibaren kafatası, öncesinde sırayla bölge simgeleri. */
private fun nodeIcon(id: Int): Int = when {
    // Below 17, icons cycle by (id - 1) mod 5: id 7 gives 6 mod 5 = 1, which is cart_tent; ids of
    // 0 or below clamp to the first icon.
    id >= 17 -> R.drawable.cart_skull
    else -> nodeIcons[(id - 1).coerceAtLeast(0) % nodeIcons.size]
}

/**
 * Five icons that nodeIcon cycles through for ids below 17.
 */
private val nodeIcons = intArrayOf(
    R.drawable.cart_mill, R.drawable.cart_tent, R.drawable.cart_mine, R.drawable.cart_campfire,
    R.drawable.cart_house_viking,
)

/**
 * Vertical distance between consecutive nodes. It also sets the scene height, the initial scroll
 * target and the road height used in roadViewX.
 */
internal val STEP = 150.dp
/**
 * Fixed viewport height of the map frame when fill is false.
 */
private val VIEW_H = 380.dp

/** Zemin görseli yokken düğümün yatay oranı (sinüs eğrisi). */
internal fun nodeX(i: Int): Float = kotlin.math.sin(i * 1.25f) * 0.23f + 0.5f

/** Yol görselindeki x oranını ekran genişliğine çevirir: görsel 5 tile halinde,
 *  825x1024 oranında kırpılarak ölçeklenir. */
internal fun roadViewX(i: Int, wDp: Float, count: Int): Float {
    // Total road height in dp: 20 maps give 3000dp.
    val H = STEP.value * count
    // The road image repeats as five vertical tiles, so each tile is 600dp high for 20 maps.
    val tile = H / 5f
    // Cover scaling: the larger ratio makes a tile fill both the width and its tile height. With a
    // width of 360dp, 360/825 ≈ 0.436 and 600/1024 ≈ 0.586, so the scale is 0.586.
    val scale = kotlin.math.max(wDp / 825f, tile / 1024f)
    // Displayed tile width, about 483.4dp in that example, which is wider than the screen.
    val disp = 825f * scale
    // Indices past RoadImgX fall back to the image centre.
    val xi = RoadImgX.getOrElse(i) { 0.5f }
    // Shifts left by half the horizontal overflow so the crop stays centred. With xi 0.35: 0.35 ×
    // 483.4 − (483.4 − 360) / 2 ≈ 107.5dp.
    val xPx = xi * disp - (disp - wDp) / 2f
    // 107.5 / 360 ≈ 0.30. The clamp keeps every node between 20% and 80% of the width.
    return (xPx / wDp).coerceIn(0.20f, 0.80f)
}

/** Bölgenin 3 düşmanı; öldürülenlerin sayısı rozetin altında ("X yenildi").
 *  [kills]: index ile eşleşen kayıtlar. */
@Composable
fun EnemyShowcase(m: MapInfo, badge: Dp = 58.dp, kills: List<Kill> = emptyList()) {
    // Three equal-weight columns, one per enemy index.
    Row(
        Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // Each column stacks a badge, the monster name and, if recorded, the kill count.
        repeat(3) { i ->
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                EnemyBadge(m.id, i, badge)
                // A missing monster name at this index is shown as "?".
                Text((m.monsters.getOrNull(i) ?: "?").trUp(), color = Color(0xFFF1E1BE), fontSize = 12.sp,
                    fontFamily = display, fontWeight = FontWeight.Bold,
                    maxLines = 2, textAlign = TextAlign.Center, lineHeight = 12.sp,
                    modifier = Modifier.padding(top = 3.dp))
                // Only the first Kill with a matching index is used; with no match, the count line
                // is omitted.
                kills.firstOrNull { it.index == i }?.let { k ->
                    Text("${k.count} yenildi", color = C.ok,
                        fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** Kaydırılabilir dünya haritası. Aktif haritada kalan süre gösterilir, kilitli
 *  haritalarda 🔒 çıkar; dokununca onPick çağrılır. */
@Composable
fun WorldMap(
    maps: List<MapInfo>,
    activeMapId: Int?,
    onPick: (MapInfo) -> Unit,
    modifier: Modifier = Modifier,
    activeLeft: Int = 0,
    activeTotal: Int = 0,
    fill: Boolean = false,
    bossMaps: Set<Int> = emptySet(),
    mineMaps: Set<Int> = emptySet(),
) {
    // Shared by the clip and the gold border so both follow the same rounded outline.
    val shape = RoundedCornerShape(12.dp)
    val scroll = rememberScrollState()
    val density = LocalDensity.current
    // Floored at 1 so an empty map list still yields a scene one step high.
    val count = maps.size.coerceAtLeast(1)
    val rowH = STEP
    // Bölge zemin görselleri (map_bg_1..5); hepsi varsa ve 20 bölge varsa yol düzeni kullanılır.
    val ctx = LocalContext.current
    // getIdentifier returns 0 for a missing resource. remember has no keys, so the lookup runs
    // once while this composable stays in composition.
    val bgIds = remember {
        (1..5).map { ctx.resources.getIdentifier("map_bg_$it", "drawable", ctx.packageName) }
    }
    // The road layout needs all five backgrounds and exactly 20 maps; in every other case the
    // plain layout is used.
    val hasBg = bgIds.all { it != 0 } && count == 20
    // The flag is a compile-time constant, so the early return never changes the order of
    // composition between runs.
    if (PAGED_WORLD_MAP) {
        WorldMapPages(maps, activeMapId, onPick, modifier, fill, activeLeft, activeTotal, bossMaps, mineMaps, bgIds)
        return
    }
    // The road layout is exactly one step per map (3000dp for 20). The plain layout adds 40dp of
    // extra room at the bottom.
    val sceneH = if (hasBg) rowH * count else rowH * count + 40.dp
    // The first node is offset by half a step (75dp) on the road, or by a fixed 60dp otherwise.
    val topPad = if (hasBg) rowH / 2 else 60.dp

    // Focus: the active map if any, else the latest open SAFE map.
    val focusIdx = remember(maps.size, activeMapId) {
        // takeIf discards the -1 from indexOfFirst when the active id is not in the list. The
        // fallback is the last unlocked safe map, and the final floor turns a missing match into
        // 0. Because the key is maps.size and activeMapId, unlock changes at the same size do not
        // recompute it.
        val act = activeMapId?.let { id -> maps.indexOfFirst { it.id == id }.takeIf { it >= 0 } }
        (act ?: maps.indexOfLast { it.danger == "safe" && it.unlocked }).coerceAtLeast(0)
    }
    // Haritayı açınca odak bölgesine kaydır.
    LaunchedEffect(focusIdx, maps.size) {
        // With no maps there is nothing to focus, so no scroll happens.
        if (maps.isNotEmpty()) {
            // Puts the focus row 130dp below the top of the viewport. Focus 5 gives 750 − 130 =
            // 620dp; focus 0 gives −130, which the floor turns into 0.
            val target = (focusIdx * STEP - 130.dp)
            scroll.scrollTo(with(density) { target.toPx().toInt() }.coerceAtLeast(0))
        }
    }

    // Height is capped to VIEW_H unless fill is set. Clipping before the border keeps the scrolled
    // content inside the rounded frame.
    Box(modifier.fillMaxWidth().then(if (!fill) Modifier.height(VIEW_H) else Modifier)
        .clip(shape).border(3.dp, Brush.verticalGradient(listOf(Color(0xFFE6C070), Color(0xFF5A4122))), shape),
        contentAlignment = Alignment.TopStart) {
        // The scroll range is sceneH minus the viewport height.
        Box(
            Modifier.fillMaxSize().verticalScroll(scroll),
            contentAlignment = Alignment.TopStart
        ) {
            // Gives WorldMapBox a full-width box exactly sceneH tall to lay the nodes out in.
            BoxWithConstraints(
                Modifier
                    .fillMaxWidth()
                    .height(sceneH)
            ) {
                WorldMapBox(sceneH, hasBg, count, topPad, maps, bgIds, activeMapId, activeLeft, activeTotal, bossMaps, mineMaps, onPick)
            }
        }
        // Alt kenara dogru hafif karartma — kaydirmayi ima eder.
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(26.dp)
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0x99301808)))))
    }
}

/** Tek bölge düğümü: bölge görseli ya da yuvarlak rozet, adı/seviyesi, aktifse
 *  bayrak ve kalan süre; boss bölgesinde taç. */
@Composable
internal fun MapNode(
    m: MapInfo, px: Dp, py: Dp, activeMapId: Int?, activeLeft: Int,
    activeTotal: Int, bossMaps: Set<Int>, mineMaps: Set<Int>, onPick: (MapInfo) -> Unit,
) {
    // Diameter of the medallion or art slot; the other node sizes are measured from it.
    val nodeS = 56.dp
    val active = activeMapId == m.id
    val dc = mapColor(m)
    val ctx = LocalContext.current
    // The id is zero-padded to two digits, so map 7 looks for ic_harita_07; the result is 0 when
    // no such drawable exists.
    val art = remember(m.id) { ctx.resources.getIdentifier("ic_harita_%02d".format(m.id), "drawable", ctx.packageName) }
    // The box is 124dp wide, so offsetting by 62dp centres it on px. It gets 76dp of extra height
    // for active art nodes, room for the timer bar, and 52dp otherwise. The whole box is the tap
    // target.
    Box(Modifier.offset(px - 62.dp, py - nodeS / 2 - 8.dp).size(124.dp, nodeS + if (art != 0 && active) 76.dp else 52.dp).tutTarget("map${m.id}").clickable { onPick(m) },
        contentAlignment = Alignment.TopCenter) {
        // The ring countdown is drawn only for medallion nodes; art nodes get the bar further
        // below instead.
        if (active && activeTotal > 0 && art == 0) {
            // The canvas is 14dp larger than the node and shifted up 7dp so the ring surrounds the
            // medallion.
            Canvas(Modifier.align(Alignment.TopCenter).offset(y = (-7).dp).size(nodeS + 14.dp)) {
                // Insetting by half the stroke keeps the stroke inside the canvas bounds.
                val stroke = 5.dp.toPx(); val inset = stroke / 2f
                drawArc(color = Color(0xAA2A1808), startAngle = 0f, sweepAngle = 360f, useCenter = false, topLeft = Offset(inset, inset), size = Size(size.width - stroke, size.height - stroke), style = Stroke(stroke))
                // Fraction of time left: 30 of 120 gives 0.25, clamped to 0..1.
                val f = (activeLeft.toFloat() / activeTotal).coerceIn(0f, 1f)
                // Starts at 12 o'clock and runs clockwise; 0.25 sweeps 90°. The colour turns red
                // below 15%.
                drawArc(color = Color(if (f < 0.15f) 0xFFFF6A4A else 0xFFFFC040), startAngle = -90f, sweepAngle = f * 360f, useCenter = false, topLeft = Offset(inset, inset), size = Size(size.width - stroke, size.height - stroke), style = Stroke(stroke, cap = StrokeCap.Round))
            }
        }
        Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // Locked maps are grey, dangerous maps use mapColor and safe maps are green.
            val outer = if (!m.unlocked) Color(0xFF6E6A62) else if (m.danger != "safe") dc else Color(0xFF3FA84A)
            val gold = Brush.verticalGradient(listOf(
                Color(0xFFF3D78A), Color(0xFFB88A3A), Color(0xFF6E4A1C),
            ))
            if (art != 0) {
                Box(
                    Modifier.size(nodeS),
                    contentAlignment = Alignment.Center,
                ) {
                    // Kilitli bölgede görsel soluklaştırılır.
                    val gcx = if (m.unlocked) null else ColorFilter.colorMatrix(
                        ColorMatrix().apply { setToSaturation(0.15f) })
                    // requiredSize ignores the 56dp box, so the 92dp art spills past it on every
                    // side, centred.
                    Image(
                        painterResource(art),
                        contentDescription = null,
                        modifier = Modifier
                            .requiredSize(92.dp),
                        alpha = if (m.unlocked) 1f else 0.6f, colorFilter = gcx,
                    )
                    // The lock is drawn over the faded, desaturated art.
                    if (!m.unlocked) Text("🔒", Modifier.align(Alignment.Center), fontSize = 20.sp)
                    if (active) Image(painterResource(R.drawable.cart_flag), null, Modifier.align(Alignment.TopEnd).offset(16.dp, (-22).dp).size(34.dp))
                }
            } else {
                // The glow is applied before clip so it can extend past the circle. The borders
                // are layered: a 1.5dp dark edge, a 1.5dp gap, then a 4dp gold ring.
                Box(
                    Modifier.size(nodeS).then(
                        if (active) Modifier.glow(Color(0xFFFFC040), 10.dp, 32.dp, 1.6f) else Modifier
                    ).clip(CircleShape)
                        .background(Brush.radialGradient(listOf(lerp(outer, Color.White, .35f), outer, lerp(outer, Color.Black, .45f))))
                        .border(1.5.dp, Color(0xFF2E1B0A), CircleShape).padding(1.5.dp)
                        .border(4.dp, gold, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Oval highlight across the upper part of the medallion.
                    Box(Modifier.align(Alignment.TopCenter).padding(top = 7.dp)
                        .size(nodeS * .5f, nodeS * .22f).clip(CircleShape)
                        .background(Brush.verticalGradient(listOf(Color(0x66FFFFFF), Color.Transparent))))
                    // The tint recolours the icon a single cream shade; locked maps are drawn at
                    // lower alpha.
                    Image(painterResource(nodeIcon(m.id)), null, Modifier.size(nodeS * .62f),
                        alpha = if (m.unlocked) 1f else 0.55f,
                        colorFilter = ColorFilter.tint(Color(0xFFFBF1D2)))
                    if (!m.unlocked) Text("🔒", Modifier.align(Alignment.Center), fontSize = 18.sp)
                    if (active) Image(painterResource(R.drawable.cart_flag), null,
                        Modifier.align(Alignment.TopEnd).offset(10.dp, (-14).dp).size(34.dp))
                }
            }
            val labelShape = RoundedCornerShape(3.dp)
            // The 20dp top padding for art nodes clears the (92 − 56) / 2 = 18dp that the art
            // overhangs below its box.
            Text(
                text = "${m.name} • Sv ${m.requiredLevel}".trUp(),
                modifier = Modifier
                    .padding(top = if (art != 0) 20.dp else 3.dp)
                    .clip(labelShape)
                    .background(Brush.verticalGradient(listOf(Color(0xFFF7E9C4), Color(0xFFDEC48C))))
                    .border(1.5.dp, Color(0xFF8A6A3A), labelShape)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = Color(if (m.unlocked) 0xFF3A2410 else 0xFF7A6A52), fontSize = 12.sp,
                fontFamily = display, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                lineHeight = 13.sp, maxLines = 2)
            // Since art != 0 here, this bar and the canvas ring never both appear.
            if (active && activeTotal > 0 && art != 0) {
                val leftFrac = (activeLeft.toFloat() / activeTotal).coerceIn(0f, 1f)
                Box(Modifier.padding(top = 4.dp).width(104.dp).height(15.dp)
                    .clip(RoundedCornerShape(7.dp)).background(Color(0xDD2A1808))
                    .border(1.dp, Color(0xFF8A6A3A), RoundedCornerShape(7.dp)),
                    contentAlignment = Alignment.TopStart) {
                    // The fill width is the fraction left; it turns red below 15%, matching the
                    // ring.
                    Box(Modifier.fillMaxHeight().fillMaxWidth(leftFrac)
                        .background(Color(if (leftFrac < .15f) 0xFFFF6A4A else 0xFFFFC040)))
                    // Remaining time is formatted by fmtTime and shadowed for readability on
                    // either fill colour.
                    Text(fmtTime(activeLeft), Modifier.align(Alignment.Center), Color.White,
                        fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        style = TextStyle(shadow = Shadow(Color.Black, Offset(1f, 1f), blurRadius = 2f)))
                }
            }
        }
        // A row in the top-start corner of the node holds the marker badges.
        if (m.id in bossMaps || m.id in mineMaps) {
            Row(Modifier.align(Alignment.TopStart).padding(start = 10.dp, top = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                // The crown badge is drawn only for maps in bossMaps.
                if (m.id in bossMaps) Box(Modifier.size(24.dp).clip(CircleShape)
                    .background(Brush.verticalGradient(listOf(Color(0xFF5A1E1E), Color(0xFF2A0C0C))))
                    .border(1.5.dp, Color(0xFFF0C050), CircleShape), contentAlignment = Alignment.Center) {
                    Text("👑", fontSize = 13.sp)
                }
            }
        }
    }
}

/** Görsel oranlarını (xi, yi) kırpılmış w x h alana göre ekran oranına çevirir. */
internal fun pageNodePos(xi: Float, yi: Float, w: Float, h: Float): Pair<Float, Float> {
    // Same cover rule as roadViewX: w 360 and h 380 give max(0.436, 0.371) = 0.436.
    val scale = kotlin.math.max(w / 825f, h / 1024f)
    val dw = 825f * scale
    val dh = 1024f * scale
    // Subtracts half the overflow on each axis for a centred crop. The clamps keep nodes within
    // 12–88% across and 8–92% down.
    return Pair(
        ((xi * dw - (dw - w) / 2f) / w).coerceIn(0.12f, 0.88f),
        ((yi * dh - (dh - h) / 2f) / h).coerceIn(0.08f, 0.92f),
    )
}

/** Bölge başına bir sayfa olan harita; üstte bölge adı ve sayfa göstergesi. */
@Composable
private fun WorldMapPages(
    maps: List<MapInfo>,
    activeMapId: Int?,
    onPick: (MapInfo) -> Unit,
    modifier: Modifier,
    fill: Boolean,
    activeLeft: Int,
    activeTotal: Int,
    bossMaps: Set<Int>,
    mineMaps: Set<Int>,
    bgIds: List<Int>,
) {
    // Shared by the clip and the border.
    val shape = RoundedCornerShape(12.dp)
    // Same focus rule as WorldMap: the active map, else the last unlocked safe map, else 0.
    val focusIdx = remember(maps.size, activeMapId) {
        val act = activeMapId?.let { id -> maps.indexOfFirst { it.id == id }.takeIf { it >= 0 } }
        (act ?: maps.indexOfLast { it.danger == "safe" && it.unlocked }).coerceAtLeast(0)
    }
    // The pager has a fixed five pages and starts at focusIdx / 4: focus 13 opens page 3. The
    // result is clamped to a valid page.
    val pager = rememberPagerState(initialPage = (focusIdx / 4).coerceIn(0, 4)) { 5 }
    Box(modifier.fillMaxWidth().then(if (!fill) Modifier.height(VIEW_H) else Modifier)
        .clip(shape).border(3.dp, Brush.verticalGradient(listOf(Color(0xFFE6C070), Color(0xFF5A4122))), shape)) {
        // Each page draws its own region through WorldMapPage, given the page index.
        HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { p ->
            BoxWithConstraints(Modifier.fillMaxSize()) {
                WorldMapPage(bgIds, p, maps, activeMapId, activeLeft, activeTotal, bossMaps, mineMaps, onPick)
            }
        }
        // Header pill overlaid on the pager, showing the region name and the page dots.
        Row(
            Modifier.align(Alignment.TopCenter).padding(top = 6.dp)
                .clip(RoundedCornerShape(14.dp)).background(Color(0xCC1C130B))
                .border(1.5.dp, Color(0xFF8A6A3A), RoundedCornerShape(14.dp))
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The left arrow is dimmed on the first page.
            Text("◀", color = if (pager.currentPage > 0) C.gold else Color(0xFF6B5A3A), fontSize = 12.sp)
            Text(RegionNames.getOrElse(pager.currentPage) { "" }.trUp(), color = Color(0xFFF1E1BE), fontSize = 12.sp,
                fontFamily = display, fontWeight = FontWeight.Bold, maxLines = 1)
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                // One dot per page; the current page's dot is larger and gold.
                repeat(5) { i ->
                    Box(Modifier.size(if (i == pager.currentPage) 8.dp else 6.dp).clip(CircleShape)
                        .background(if (i == pager.currentPage) C.gold else Color(0xFF8A7A5A)))
                }
            }
            // The right arrow is dimmed on the last page, index 4.
            Text("▶", color = if (pager.currentPage < 4) C.gold else Color(0xFF6B5A3A), fontSize = 12.sp)
        }
    }
}

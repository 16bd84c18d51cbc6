/*
 * Draws the game's pixel-art interface pieces: sprite frames, panels, backgrounds, bars, badges, a
 * bottom tab bar and self-shrinking labels. Frame modifiers only record a draw lambda, and at draw
 * time drawNine cuts the bitmap into corner, edge and optional centre rectangles, each painted by
 * drawNinePatch. drawStoneFrame instead repeats fixed-width edge patches so long edges do not
 * stretch. Composable panels stack modifiers in a set order: shadow, clip, background, extra
 * drawing, frame, then padding, so content is laid out inside the frame while the frame covers the
 * full bounds. The bars share lighten and darken for their three-stop fills, and titles and labels
 * share the display family and trUp.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.R
import com.alvotia.app.audio.Sfx
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Both entries use the same font resource; the second registers it under FontWeight.Bold, so the
 * bold text in GoldTitle, ShrinkText and LevelBadge matches a declared weight.
 */
val display = FontFamily(Font(R.font.russo_one), Font(R.font.russo_one, FontWeight.Bold))
val decor = FontFamily(Font(R.font.cinzel_decorative, FontWeight.Bold))


/* ══════ Pixel premium UI bileşenleri — cam efekti YOK, doku + ince parıltı ═════════ */

val goldBrush = Brush.verticalGradient(listOf(Color(0xFFFFF1B0), Color(0xFFF0C050), Color(0xFFB07A1C)))

/** Metni çevirip büyük harfe çevirir — Türkçe'de i→İ kuralına uyarak. */
fun String.trUp(): String {
    // Translation happens before uppercasing, so the locale choice applies to the translated text.
    // Under Locale("tr") "istanbul" becomes "İSTANBUL", while Locale.ENGLISH gives "ISTANBUL";
    // L.isEn picks between them.
    val t = L.tr(this)
    return t.uppercase(if (L.isEn) Locale.ENGLISH else Locale("tr"))
}

/** Sprite'ı 9-dilimle çerçeve olarak çizer: köşeler sabit, kenarlar uzatılır. */
fun Modifier.nineSlice(
    bmp: ImageBitmap,
    slice: Int,
    corner: Dp,
    tint: Color? = null,
    alpha: Float = 1f,
    fillCenter: Boolean = false,
): Modifier = drawBehind { drawNine(bmp, slice, corner, tint, alpha, fillCenter) }

/** Aynı 9-dilim çerçeveyi içeriğin ÜSTÜNE çizer. */
fun Modifier.frameOver(bmp: ImageBitmap, slice: Int, corner: Dp, tint: Color? = null): Modifier =
    this.drawWithContent { drawContent(); drawNine(bmp, slice, corner, tint, 1f) }

/**
 * Source corners are slice×slice bitmap pixels drawn at c×c screen pixels, and source middles are
 * stretched, not tiled. For a 72×72 bitmap with slice 24 at density 2 with corner 20dp: c=40,
 * mw=24. On a 300×200 panel, the top edge copies source (24,0) size 24×24 to (40,0) size 220×40.
 * The bitmap must be wider and taller than 2*slice so mw and mh stay positive.
 */
fun DrawScope.drawNine(
    bmp: ImageBitmap, slice: Int, corner: Dp, tint: Color?, alpha: Float, fillCenter: Boolean = false,
) {
    val c = corner.toPx()
    val w = size.width
    val h = size.height
    // Below two corners' size, the middle spans w-2c or h-2c would be negative and the corners
    // would overlap, so nothing is drawn at all.
    if (w < c * 2 || h < c * 2) return // çerçeve dar alana sığmıyor: yam ters döner → çizme
    val bw = bmp.width
    val bh = bmp.height
    // ColorFilter.tint defaults to SrcIn, so the sprite's colours are replaced by the tint while
    // its alpha shape is kept; null leaves the sprite colours untouched.
    val cf = tint?.let { ColorFilter.tint(it) }
    val mw = bw - slice * 2
    val mh = bh - slice * 2
    // İsteğe bağlı: orta bölge (sprite'ın orta dilimini çizer)
    if (fillCenter) drawNinePatch(bmp, alpha, cf, slice, slice, mw, mh, c, c, w - 2 * c, h - 2 * c)
    // köşeler (sabit)
    drawNinePatch(bmp, alpha, cf, 0, 0, slice, slice, 0f, 0f, c, c)
    // Right and bottom corners are anchored at w-c and h-c, so they hug the far edges whatever the
    // panel size.
    drawNinePatch(bmp, alpha, cf, bw - slice, 0, slice, slice, w - c, 0f, c, c)
    drawNinePatch(bmp, alpha, cf, 0, bh - slice, slice, slice, 0f, h - c, c, c)
    drawNinePatch(bmp, alpha, cf, bw - slice, bh - slice, slice, slice, w - c, h - c, c, c)
    // kenarlar (uzatılır)
    drawNinePatch(bmp, alpha, cf, slice, 0, mw, slice, c, 0f, w - 2 * c, c)
    drawNinePatch(bmp, alpha, cf, slice, bh - slice, mw, slice, c, h - c, w - 2 * c, c)
    drawNinePatch(bmp, alpha, cf, 0, slice, slice, mh, 0f, c, c, h - 2 * c)
    drawNinePatch(bmp, alpha, cf, bw - slice, slice, slice, mh, w - c, c, c, h - 2 * c)
}

/**
 * Float destinations are rounded to whole pixels, and each size is kept at least 1 so a thin piece
 * still draws one pixel wide.
 */
private fun DrawScope.drawNinePatch(
    bmp: ImageBitmap, alpha: Float, cf: ColorFilter?,
    sx: Int, sy: Int, sw: Int, sh: Int, dx: Float, dy: Float, dw: Float, dh: Float,
) {
    drawImage(
        image = bmp,
        srcOffset = IntOffset(sx, sy),
        srcSize = IntSize(sw, sh),
        dstOffset = IntOffset(dx.roundToInt(), dy.roundToInt()),
        dstSize = IntSize(dw.roundToInt().coerceAtLeast(1), dh.roundToInt().coerceAtLeast(1)),
        alpha = alpha,
        style = Fill,
        colorFilter = cf,
        blendMode = BlendMode.SrcOver,
        filterQuality = FilterQuality.None, // pixel art keskin kalsın
    )
}

/** Taş çerçevesini çizer: köşeler orantılı, kenarlar YAMALANARAK uzatılır.
 *  TEK germe YOK — uzun kenarlarda desen tekrar eder. */
fun DrawScope.drawStoneFrame(bmp: ImageBitmap, srcCorner: Int, cornerPx: Float) {
    val w = size.width
    val h = size.height
    if (w < cornerPx * 2 || h < cornerPx * 2) return // dar alana sığmıyor: yam ters döner → çizme
    // scale maps source pixels to screen pixels. With srcCorner 64 and cornerPx 48, scale is 0.75,
    // so a 160-pixel source column becomes a 120-pixel patch.
    val scale = cornerPx / srcCorner
    val bw = bmp.width
    val bh = bmp.height
    // kaynak yama genişliği (px)
    val srcCol = 160
    // üst + alt kenar
    var x = cornerPx
    // Patches are laid left to right, each at most srcCol*scale wide, with the last one cut to
    // what remains. With w=400, cornerPx=48 and scale 0.75, the 304-pixel span gets 120, 120 and
    // 64. The 0.5 margin stops a sliver step caused by float remainder.
    while (x < w - cornerPx - 0.5f) {
        val dw = min(srcCol * scale, w - cornerPx - x)
        // The source width is found from dw at the same scale, so the last patch is cropped from
        // the source rather than squeezed (64/0.75≈85 pixels). Every patch restarts at source
        // column srcCorner, which makes the pattern repeat; the bitmap must be at least
        // srcCorner+srcCol wide.
        val srcW = (dw / scale).roundToInt().coerceIn(1, srcCol)
        drawStonePatch(bmp, srcCorner, 0, srcW, srcCorner, x, 0f, dw, cornerPx)
        drawStonePatch(bmp, srcCorner, bh - srcCorner, srcW, srcCorner, x, h - cornerPx, dw, cornerPx)
        x += dw
    }
    // sol + sağ kenar
    var y = cornerPx
    // This repeats the horizontal patching down the left and right sides, using source rows below
    // the top corner; the bitmap must be at least srcCorner+srcCol tall.
    while (y < h - cornerPx - 0.5f) {
        val dh = min(srcCol * scale, h - cornerPx - y)
        val srcH = (dh / scale).roundToInt().coerceIn(1, srcCol)
        drawStonePatch(bmp, 0, srcCorner, srcCorner, srcH, 0f, y, cornerPx, dh)
        drawStonePatch(bmp, bw - srcCorner, srcCorner, srcCorner, srcH, w - cornerPx, y, cornerPx, dh)
        y += dh
    }
    // köşeler (orantılı, sabit boyut)
    drawStonePatch(bmp, 0, 0, srcCorner, srcCorner, 0f, 0f, cornerPx, cornerPx)
    drawStonePatch(bmp, bw - srcCorner, 0, srcCorner, srcCorner, w - cornerPx, 0f, cornerPx, cornerPx)
    drawStonePatch(bmp, 0, bh - srcCorner, srcCorner, srcCorner, 0f, h - cornerPx, cornerPx, cornerPx)
    drawStonePatch(bmp, bw - srcCorner, bh - srcCorner, srcCorner, srcCorner, w - cornerPx, h - cornerPx, cornerPx, cornerPx)
}

/**
 * This matches drawNinePatch but with no tint and full alpha, and it scales with Medium filtering
 * instead of nearest-pixel.
 */
private fun DrawScope.drawStonePatch(
    bmp: ImageBitmap, sx: Int, sy: Int, sw: Int, sh: Int, dx: Float, dy: Float, dw: Float, dh: Float,
) {
    drawImage(
        image = bmp,
        srcOffset = IntOffset(sx, sy),
        srcSize = IntSize(sw, sh),
        dstOffset = IntOffset(dx.roundToInt(), dy.roundToInt()),
        dstSize = IntSize(dw.roundToInt().coerceAtLeast(1), dh.roundToInt().coerceAtLeast(1)),
        alpha = 1f,
        style = Fill,
        colorFilter = null,
        blendMode = BlendMode.SrcOver,
        filterQuality = FilterQuality.Medium, // taş: hafif yumuşatma
    )
}

/** Metalik altın çerçeveli panel. */
@Composable
fun Ornate(
    modifier: Modifier = Modifier,
    tint: Color = Color(0xFFD9B05A),
    padding: Dp = 16.dp,
    fill: List<Color> = listOf(Color(0xFF3D2E20), Color(0xFF241A11)),
    content: @Composable BoxScope.() -> Unit,
) {
    val frame = ImageBitmap.imageResource(R.drawable.kb_double_000)
    val shape = RoundedCornerShape(10.dp)
    // shadow comes before clip so the shadow isn't cut off, and clip comes before background so
    // the gradient takes the rounded shape. The shine is drawn before the frame, so the frame
    // covers it. Padding is last, so only content is inset: with the default 16dp that is 22dp
    // horizontal and 20dp vertical, just clearing the 20dp frame corners.
    Box(
        modifier
            .shadow(10.dp, shape, ambientColor = Color.Black, spotColor = Color.Black)
            .clip(shape)
            .background(Brush.verticalGradient(fill))
            .drawBehind {
                // ince üst parıltı
                drawRect(Brush.verticalGradient(listOf(Color(0x22FFFFFF), Color.Transparent), endY = size.height * 0.35f))
                // The hairline sits 7dp from the top and is inset 14dp from each side, which keeps
                // it inside the frame corners.
                drawLine(
                    Color(0x44FFFFFF), Offset(14.dp.toPx(), 7.dp.toPx()),
                    Offset(size.width - 14.dp.toPx(), 7.dp.toPx()), strokeWidth = 1.dp.toPx(),
                )
            }
            .nineSlice(frame, 24, 20.dp, tint = tint) // 24px çekirdek
            .padding(horizontal = padding + 6.dp, vertical = padding + 4.dp),
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

/** Parşömen paneli. */
@Composable
fun Parchment(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val bmp = ImageBitmap.imageResource(R.drawable.kr_panel_beige)
    // fillCenter is set so the sprite's middle slice becomes the panel body; there is no separate
    // background, and the 22-pixel source border maps to 22dp.
    Box(
        modifier
            .shadow(6.dp, RoundedCornerShape(8.dp))
            .nineSlice(bmp, 22, 22.dp, fillCenter = true)
            .padding(horizontal = 18.dp, vertical = 14.dp), // 22px köşe
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

/** Döşemeli oyun arka planı: koyu gradyan + tekrarlanan bg_tile deseni. */
@Composable
fun Modifier.gameBackground(): Modifier {
    // This is a composable modifier because imageResource can only be called during composition.
    val tile = ImageBitmap.imageResource(R.drawable.bg_tile)
    // Keyed on the bitmap, so the repeating shader brush is only rebuilt when a different tile is
    // loaded. The tile repeats at its own pixel size from the top-left corner.
    val brush = remember(tile) {
        ShaderBrush(ImageShader(tile, TileMode.Repeated, TileMode.Repeated))
    }
    // The gradient paints first, then the tile pattern at 55% alpha over it, then the vignette.
    // The radial brush uses its default clamp, so anything beyond the radius (0.75 of the longer
    // side, e.g. 600px on a 400×800 area) gets the full dark end colour.
    return this
        .background(
            Brush.verticalGradient(
                listOf(Color(0xFF2E2217), Color(0xFF1B130C), Color(0xFF120D08))
            )
        )
        .drawBehind {
            drawRect(brush = brush, alpha = 0.55f) // döşeme deseni
            // hafif köşe vinyeti
            drawRect(
                Brush.radialGradient(
                    listOf(Color.Transparent, Color(0xAA000000)),
                    center = center, radius = size.maxDimension * 0.75f,
                )
            )
        }
}

/**
 * Each RGB channel moves toward 1 by fraction f, and alpha is kept: red 0.4 with f=0.35 becomes
 * 0.4+0.6×0.35=0.61.
 */
private fun lighten(c: Color, f: Float) = Color(
    c.red + (1f - c.red) * f, c.green + (1f - c.green) * f, c.blue + (1f - c.blue) * f, c.alpha
)
/**
 * Each RGB channel is scaled toward 0 and alpha is kept: 0.4 with f=0.35 becomes 0.26.
 */
private fun darken(c: Color, f: Float) = Color(c.red * (1f - f), c.green * (1f - f), c.blue * (1f - f), c.alpha)

/** Gradyanlı oyun-içi bar (XP, HP vb.). */
@Composable
fun GameBar(
    value: Float, color: Color, height: Dp = 22.dp, label: String? = null,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // A corner radius of half the height makes a capsule; the same shape clips the track, border
    // and fill.
    val shape = RoundedCornerShape(height / 2f)
    Box(
        modifier
            .height(height)
            .clip(shape)
            .background(Color(0xFF0E0A06)) // yuva
            .border(1.5.dp, Brush.verticalGradient(listOf(Color(0xFFE6C070), Color(0xFF7A5A22))), shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // Out-of-range input is clamped, so 1.3 shows a full bar and a negative value shows only
        // the empty track, because the fill is skipped at 0.
        val v = value.coerceIn(0f, 1f)
        if (v > 0f) {
            // Padding is applied after the fractional width, so the fill is v of the track width
            // minus 1.5dp each side. That keeps it inside the border.
            Box(
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(v)
                    .padding(1.5.dp)
                    .clip(shape)
                    .background(Brush.verticalGradient(listOf(lighten(color, 0.35f), color, darken(color, 0.35f))))
            )
            // üst mat parıltı şeridi (kapsül üzerinde)
            Box(
                Modifier
                    .fillMaxWidth(v)
                    .height(height * 0.32f)
                    .padding(horizontal = height * 0.4f)
                    .padding(top = 2.5.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color(0x40FFFFFF))
            )
        }
        if (label != null) {
            // The label scales with the bar: 22dp gives about 11.4sp, centred over the fill
            // whatever the value.
            Text(
                label, Modifier.align(Alignment.Center), color = Color.White,
                fontSize = (height.value * 0.52f).sp, fontWeight = FontWeight.Bold,
                style = TextStyle(shadow = Shadow(Color.Black, Offset(1f, 1f), 3f)),
            )
        }
    }
}

/** Renkli dış parıltı (glow) — kademeli stroke'larla hafif blur hissi, katman MALİYETSİZ. */
fun Modifier.glow(color: Color, radius: Dp = 8.dp, corner: Dp = 8.dp, strength: Float = 1f): Modifier =
    this.drawBehind {
        // Six outlines are drawn, each pushed out by r*i/6 and fainter further out: alpha runs
        // from 0.2×strength at i=1 down to a sixth of that at i=6. With strength 1.5 the inner
        // ring is at 0.3, and anything above 5 saturates at the coerce.
        val r = radius.toPx()
        val cr = corner.toPx()
        for (i in 1..6) {
            val grow = r * i / 6f
            val a = (0.20f * strength * (7 - i) / 6f).coerceIn(0f, 1f)
            // The stroke is r/3 wide but the rings are only r/6 apart, so neighbouring rings
            // overlap and blend into a soft falloff. The drawing extends outside the element's own
            // bounds.
            drawRoundRect(
                color = color.copy(alpha = a),
                topLeft = Offset(-grow, -grow),
                size = androidx.compose.ui.geometry.Size(size.width + 2 * grow, size.height + 2 * grow),
                cornerRadius = CornerRadius(cr + grow),
                style = Stroke(width = r / 3f),
            )
        }
    }

/** Altın gradyanlı başlık — kalın harfler, gölgeli. */
@Composable
fun GoldTitle(text: String, size: Int = 20, modifier: Modifier = Modifier) {
    // The text goes through trUp, so it is translated and uppercased for the current language
    // before display.
    Text(
        text.trUp(), modifier, color = C.gold, fontSize = size.sp, fontWeight = FontWeight.Bold,
        fontFamily = display,
        style = TextStyle(
            brush = goldBrush,
            shadow = Shadow(Color(0xCC000000), Offset(0f, 3f), 5f),
        ),
    )
}

/** Elmas süslemeli ayırıcı çizgi. */
@Composable
fun OrnamentDivider(modifier: Modifier = Modifier) {
    // The two lines fade in toward the centre and stop 14dp short of it, leaving room for the
    // 14dp-wide, 10dp-tall diamond drawn in the gap.
    Canvas(modifier.fillMaxWidth().height(10.dp)) {
        val y = size.height / 2f
        val gold = Color(0xFFD9B05A)
        drawLine(Brush.horizontalGradient(listOf(Color.Transparent, gold)),
            Offset(0f, y), Offset(size.width / 2 - 14.dp.toPx(), y), strokeWidth = 1.5.dp.toPx())
        drawLine(Brush.horizontalGradient(listOf(gold, Color.Transparent)),
            Offset(size.width / 2 + 14.dp.toPx(), y), Offset(size.width, y), strokeWidth = 1.5.dp.toPx())
        // merkez elmas
        val path = Path().apply {
            moveTo(size.width / 2, y - 5.dp.toPx()); lineTo(size.width / 2 + 7.dp.toPx(), y)
            lineTo(size.width / 2, y + 5.dp.toPx()); lineTo(size.width / 2 - 7.dp.toPx(), y); close()
        }
        drawPath(path, gold)
    }
}

/** Ahşap tonlu alt navigasyon çubuğu. */
@Composable
fun WoodNavBar(
    tabs: List<String>,
    icons: List<Int>,
    selected: Int,
    badges: Set<Int> = emptySet(), // kırmızı nokta
    counts: Map<Int, Int> = emptyMap(), // sayılı rozet: >0 ise nokta yerine sayı
    pulse: Int? = null, // altın parıltı
    onSelect: (Int) -> Unit,
) {
    // A 2dp shine strip sits above the tab row, and the row adds navigation bar padding so the
    // tabs stay clear of the system bar.
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF4A3623), Color(0xFF2A1D12), Color(0xFF1B120A)),
                )
            )
    ) {
        // üst kenar parıltı şeridi
        Box(Modifier.fillMaxWidth().height(2.dp).background(
            Brush.horizontalGradient(listOf(Color(0xFF7A5A22), Color(0xFFF0C050), Color(0xFF7A5A22)))
        ))
        Row(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // The tab count comes from tabs; icons is indexed by the same position, so it needs at
            // least as many entries.
            tabs.forEachIndexed { i, title ->
                val sel = i == selected
                // weight(1f) gives each tab equal width. A tap plays the "tab" sound before
                // onSelect, with no ripple.
                Column(
                    Modifier.weight(1f).tutTarget("nav$i", !sel)
                        .clip(RoundedCornerShape(10.dp))
                        .clickableNoRipple { Sfx.play("tab"); onSelect(i) }
                        .padding(vertical = 2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The selected tab gets a radial gold halo; the pulse glow appears only on the
                    // pulse index when that tab is not already selected.
                    Box(
                        Modifier
                            .size(44.dp)
                            .then(if (sel) Modifier.drawBehind {
                                drawCircle(
                                    brush = Brush.radialGradient(listOf(Color(0xCCF0C050), Color(0x00F0C050))),
                                    radius = size.minDimension * 0.85f,
                                )
                            } else Modifier)
                            // hedef sekme altın parıltı atar
                            .then(
                                if (pulse == i && !sel) Modifier.glow(
                                    Color(0xFFFFC040), radius = 8.dp, corner = 22.dp, strength = 1.5f
                                )
                                else Modifier
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The selected icon is larger and fully opaque; the others draw at 36dp
                        // and 70% alpha.
                        GIcon(icons[i], if (sel) 40.dp else 36.dp, alpha = if (sel) 1f else 0.70f)
                        // A positive count takes priority over a badge. With count zero or absent,
                        // an index found in badges shows the red dot instead.
                        val n = counts[i] ?: 0
                        if (n > 0) {
                            Box(
                                Modifier
                                    .align(Alignment.TopEnd)
                                    .offset(4.dp, (-2).dp)
                                    .defaultMinSize(minWidth = 20.dp)
                                    .height(20.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(
                                        Brush.verticalGradient(listOf(Color(0xFFFF7A6E), Color(0xFFC21E24)))
                                    )
                                    .border(1.5.dp, Color(0xFFFFE6A8), RoundedCornerShape(10.dp))
                                    .padding(horizontal = 4.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Counts above 99 show "99+". The 20dp minimum width keeps one
                                // digit in a circle, while wider text stretches it into a pill.
                                Text(
                                    if (n > 99) "99+" else "$n", color = Color.White,
                                    fontSize = 11.sp, fontWeight = FontWeight.Bold,
                                    softWrap = false, maxLines = 1,
                                )
                            }
                        } else if (i in badges) {
                            RedDot(Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 2.dp))
                        }
                    }
                    // Etiket alana sığmazsa küçülerek tek satıra sığar
                    ShrinkText(
                        title.trUp(),
                        startSp = 12f,
                        color = if (sel) Color(0xFFF7D77A) else Color(0xFFB5A58A),
                    )
                    // The indicator is always laid out and only goes transparent when not
                    // selected, so tab heights don't shift when the selection changes.
                    Box( // aktif belirteci
                        Modifier
                            .padding(top = 2.dp)
                            .size(22.dp, 3.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(if (sel) C.gold else Color.Transparent)
                    )
                }
            }
        }
    }
}

/**
 * composed gives each use site its own remembered interaction source, and a null indication
 * removes the press ripple.
 */
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier = composed {
    val src = remember { MutableInteractionSource() }
    this.clickable(interactionSource = src, indication = null, onClick = onClick)
}

/** Seviye rozeti: altın fon, koyu kontur, "Sv" etiketi. İsteğe bağlı XP
 *  yüzüğü: progress (0..1) verilirse rozetin etrafına ilerleme yayı çizer
 *  (daha büyük çizim alanı: 54dp). */
@Composable
fun LevelBadge(level: Int, modifier: Modifier = Modifier, progress: Float? = null) {
    // With a ring, the box grows to 54dp while the body stays 44dp, leaving 5dp on each side,
    // exactly the ring's stroke width.
    val ring = progress != null
    Box(
        modifier.size(if (ring) 54.dp else 44.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (progress != null) {
            Canvas(Modifier.matchParentSize()) {
                val stroke = 5.dp.toPx()
                // The arcs are inset by half the stroke so the full stroke width stays inside the
                // canvas.
                val o = stroke / 2f
                // yüzüğün izi — sabit koyu
                drawArc(
                    color = Color(0xFF1C140C), startAngle = 0f, sweepAngle = 360f,
                    useCenter = false, topLeft = Offset(o, o),
                    size = androidx.compose.ui.geometry.Size(size.width - stroke, size.height - stroke),
                    style = Stroke(width = stroke),
                )
                // XP ilerlemesi
                val sweep = progress.coerceIn(0f, 1f) * 360f
                // The arc starts at -90°, the top, and runs clockwise: progress 0.25 sweeps 90°,
                // and values outside 0..1 are clamped. The round cap extends each end by half the
                // stroke.
                drawArc(
                    brush = Brush.sweepGradient(
                        listOf(Color(0xFF3FA6E0), Color(0xFF8FE0FF), Color(0xFF3FA6E0))
                    ),
                    startAngle = -90f, sweepAngle = sweep, useCenter = false,
                    topLeft = Offset(o, o),
                    size = androidx.compose.ui.geometry.Size(size.width - stroke, size.height - stroke),
                    style = Stroke(width = stroke, cap = StrokeCap.Round),
                )
            }
        }
        // Rozet gövdesi sabit 44dp — yüzük bunun etrafına çizilir
        Box(
            Modifier
                .size(44.dp)
                .shadow(4.dp, CircleShape)
                .clip(CircleShape)
                .background(Brush.verticalGradient(listOf(Color(0xFFFFE08A), Color(0xFFB07A1C))))
                .border(2.dp, Color(0xFF5A3C0E), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "Sv", color = Color(0xFF3B2308), fontSize = 12.sp,
                    fontWeight = FontWeight.Bold, lineHeight = 13.sp,
                )
                Text(
                    "$level", color = Color(0xFF2A1A05), fontSize = 17.sp,
                    fontWeight = FontWeight.Bold, fontFamily = display, lineHeight = 17.sp,
                )
            }
        }
    }
}

/** Sinüsle dalgalanan tepe silueti. */
fun DrawScope.hills(color: Color, baseY: Float, amp: Float, phase: Float) {
    // The outline starts at the bottom-left, rises to baseY, then runs 25 points (steps 0..24)
    // across the width and closes along the bottom. Each point lies between baseY-amp and baseY;
    // at i=0 with phase 0 the sine is 0, so y=baseY-amp/2. Changing phase shifts the waves
    // sideways.
    val path = Path().apply {
        moveTo(0f, size.height)
        lineTo(0f, baseY)
        var x = 0f
        val steps = 24
        for (i in 0..steps) {
            x = size.width * i / steps
            val y = baseY - amp * (0.5f + 0.5f * sin(i * 0.55f + phase))
            lineTo(x, y)
        }
        lineTo(size.width, size.height)
        close()
    }
    drawPath(path, color)
}

/** Tek satıra SIĞDIRAN etiket: sığmazsa fontu kademeli küçültür (minSp'ye kadar). */
@Composable
fun ShrinkText(
    text: String, startSp: Float, modifier: Modifier = Modifier,
    color: Color = Color.White, minSp: Float = 8f,
    family: FontFamily = display, weight: FontWeight = FontWeight.Bold,
) {
    // The size is state keyed on text, so a new text starts again at startSp. Each layout that
    // overflows lowers it by 0.5sp, triggering another layout, until the text fits or reaches
    // minSp. A label that fits at 10.5sp from 12sp takes three extra passes.
    var fs by remember(text) { mutableStateOf(startSp) }
    Text(
        text, modifier,
        color = color, fontSize = fs.sp, fontWeight = weight, fontFamily = family,
        textAlign = TextAlign.Center,
        softWrap = false, maxLines = 1,
        onTextLayout = { if (it.didOverflowWidth && fs > minSp) fs = (fs - 0.5f).coerceAtLeast(minSp) },
    )
}

/** Ray sprite'ı üzerine çizilen bar: oransal dolum + isteğe bağlı simge ve etiket. */
@Composable
fun RailBar(
    value: Float, color: Color, height: Dp = 30.dp, label: String? = null,
    modifier: Modifier = Modifier.fillMaxWidth(),
    icon: Int? = null, // isteğe bağlı simge
) {
    // BoxWithConstraints supplies maxWidth so the groove inset follows the sprite. At 300dp wide
    // and 30dp tall the inset is 31.5dp per side, and the groove is 237dp wide and 13.2dp tall.
    BoxWithConstraints(modifier.height(height)) {
        // iç yuva: rail sprite'ının dolgu bölgesi
        val inset = maxWidth * 0.105f
        val v = value.coerceIn(0f, 1f)
        val grooveH = height * 0.44f
        // FillBounds stretches the rail sprite to the bar's exact size with no aspect ratio kept,
        // so the 10.5% inset lines up with the sprite at any width.
        Image(
            painterResource(R.drawable.kit_rail), null,
            Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds,
        )
        Box(
            Modifier
                .padding(horizontal = inset)
                .fillMaxWidth()
                .height(grooveH)
                .align(Alignment.Center)
                .clip(RoundedCornerShape(grooveH / 2f))
                .background(Color(0xFF0E0A06))
        ) {
            // The fill is a fraction of the groove width, not the whole bar, and the groove's clip
            // rounds its ends.
            if (v > 0f) Box(
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(v) // oransal dolum
                    .background(Brush.verticalGradient(listOf(lighten(color, 0.35f), color, darken(color, 0.35f))))
            )
        }
        // The icon and label are centred over the whole bar, independent of the fill level. At
        // 30dp the icon is 27dp and the label about 11.4sp.
        Row(
            Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Image(painterResource(icon), null, Modifier.size(height * 0.9f))
            }
            if (label != null) {
                Text(
                    label,
                    color = Color.White, fontWeight = FontWeight.Bold,
                    fontSize = (height.value * 0.38f).sp,
                    softWrap = false, maxLines = 1,
                    style = TextStyle(shadow = Shadow(Color.Black, Offset(1f, 1f), 4f)),
                )
            }
        }
    }
}

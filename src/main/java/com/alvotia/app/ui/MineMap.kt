package com.alvotia.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.R
import com.alvotia.app.data.MineInfo
import kotlin.math.sin

// Ardışık maden noktaları arasındaki dikey adım.
private val MINE_STEP = 150.dp
// İlk noktanın sahne üstünden uzaklığı.
private val MINE_TOP = 85.dp
// Sahne görünüm yüksekliği (kaydırılabilir alan). Maden sayısı arttıkça sahne
// büyür ve bu alanda kaydırılır. fill=true iken bu değer yok sayılır.
private val MINE_VIEW_H = 360.dp

// Index'e göre hafif zigzag x-konumu (0..1).
private fun mineX(i: Int): Float = 0.5f + 0.24f * sin(i * 1.1f + 0.6f)

@Composable
fun MineMap(
    mines: List<MineInfo>,
    activeMineId: Int?,
    onPick: (MineInfo) -> Unit,
    modifier: Modifier = Modifier,
    // true ise yükseklik verilmez; false ise MINE_VIEW_H sabit yüksekliği alır.
    fill: Boolean = false,
) {
    // The same shape clips the content and draws the border, so the scene cannot draw past the
    // rounded corners.
    val shape = RoundedCornerShape(12.dp)
    // Gereken seviyeye göre artan sıralı; eşit seviyede id 6 önce gelir.
    val ordered = mines.sortedWith(
        compareBy({ it.requiredLevel }, { if (it.id == 6) 0 else 1 }, { it.id }),
    )
    // The count is floored at 1 so an empty list still gets a scene of 150 + 85 + 50 = 285dp. No
    // dots or paths are drawn in that case, because both loops run over the real list. With 3
    // mines the scene is 150·3 + 85 + 50 = 585dp.
    val count = ordered.size.coerceAtLeast(1)
    // Yükseklik maden sayısına bağlı: son nokta + etiket altta kalmasın diye alt boşluk.
    val sceneH = MINE_STEP * count + MINE_TOP + 50.dp
    val scroll = rememberScrollState()
    // When fill is false, the visible window is 360dp and anything taller scrolls.
    Box(
        modifier = modifier
            .fillMaxWidth()
            // fill=true ise mevcut yüksekliği kaplar; değilse sabit görünüm yüksekliği.
            .then(if (fill) Modifier else Modifier.height(MINE_VIEW_H))
            .clip(shape)
            .border(
                3.dp,
                Brush.verticalGradient(
                    listOf(Color(0xFFE6C070), Color(0xFF5A4122)),
                ),
                shape,
            ),
    ) {
      // Tam içerik yüksekliğinde (sceneH) kaydır; sabit MINE_VIEW_H görünüm.
      Box(modifier = Modifier.fillMaxSize().verticalScroll(scroll)) {
        // The scene has a fixed height of sceneH inside the scroll, so the scroll range is sceneH
        // minus the visible height. maxWidth supplies the width used for dot x positions.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().height(sceneH)) {
            // w is the same width the Canvas sees as size.width, which keeps the dots and the
            // paths aligned horizontally.
            val w = this.maxWidth

            // Tüm mine_bg_1..5 çizimleri varsa onlar dikey yığılır.
            val ctx = LocalContext.current
            // getIdentifier returns 0 for a missing drawable. The mine series is used only when
            // all five ids resolve.
            val mineBg = (1..5).map { ctx.resources.getIdentifier("mine_bg_$it", "drawable", ctx.packageName) }
            val mineSeriesOk = mineBg.all { it != 0 }
            // mine_bg_* yoksa map_bg_1..5 karolarını döşe; onlar da yoksa parşömen karosu.
            val bgIds = (1..5).map { ctx.resources.getIdentifier("map_bg_$it", "drawable", ctx.packageName) }
            val allThere = bgIds.all { it != 0 }
            val hasMapBg = mineSeriesOk || allThere

            // The backgrounds are tried in order: the mine_bg series, then the map_bg tiles, then
            // the parchment tile.
            if (mineSeriesOk) {
                // Maden serisini yığ (toplam = sceneH).
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    mineBg.forEach { id ->
                        Image(
                            painter = painterResource(id),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().height(sceneH / 5),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            } else if (allThere) {
                // map_bg karolarını sırayla yığ; bazıları dikey aynalanır.
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    val rowsN = 5
                    // Five rows each sceneH / 5 high add up to the scene height. For 585dp, each
                    // row is 117dp.
                    val rowH = sceneH / rowsN
                    // The indices are 0-based into bgIds, so 3 and 4 stand for map_bg_4 and
                    // map_bg_5. Flipped rows are mirrored vertically through scaleY = -1.
                    listOf(
                        3 to false, 4 to false, 4 to true, 3 to true, 3 to false,
                    ).forEach { (idx, flip) ->
                        Image(
                            painter = painterResource(bgIds[idx]),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().height(rowH)
                                .graphicsLayer { scaleY = if (flip) -1f else 1f },
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            } else {
                // Yedek: karolar yoksa parşömen karosunu döşe.
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    val tile = 520.dp
                    // Integer division plus one always covers sceneH. For 585dp this gives 1 + 1 =
                    // 2 tiles, 1040dp in all.
                    val tn = (sceneH / tile).toInt() + 1
                    for (i in 0 until tn) {
                        Image(
                            painter = painterResource(R.drawable.cart_parchment),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().height(tile),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }
            // Arka planın üstüne koyu degrade.
            Box(
                modifier = Modifier.fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            if (hasMapBg) {
                                // A lighter shade is used over image backgrounds. The parchment
                                // fallback gets a darker three-stop shade.
                                listOf(Color(0x8812090A), Color(0xA60C0705))
                            } else {
                                listOf(Color(0xCC3A2A1A), Color(0xEE1A110A), Color(0xF20C0705))
                            },
                        ),
                    ),
            )
            // Maden noktaları arasındaki yollar.
            Canvas(Modifier.fillMaxSize()) {
                // This draws count - 1 segments, one between each pair of neighbouring dots. A
                // single mine draws none.
                for (i in 0 until count - 1) {
                    val a = pointAt(i)
                    val b = pointAt(i + 1)
                    // Each segment takes its colour from the mine it leads to, so the path up to a
                    // locked mine shows dark.
                    val unlockedNext = ordered.getOrNull(i + 1)?.unlocked == true
                    // The bend alternates sides by segment parity and is 5% of the width, which
                    // gives the zigzag between points.
                    val bow = (if (i % 2 == 0) 1 else -1) * size.width * 0.05f
                    val mid = Offset((a.x + b.x) / 2f + bow, (a.y + b.y) / 2f)
                    val p = Path().apply {
                        moveTo(a.x, a.y)
                        quadraticBezierTo(mid.x, mid.y, b.x, b.y)
                    }
                    // Three passes over one path: an 8dp dark shadow, a 5dp coloured core, then a
                    // 4dp dashed line. A 0.5dp dash with round caps and an 11dp gap shows as a row
                    // of dots.
                    drawPath(p, Color(0xCC000000), style = Stroke(width = 8.dp.toPx(), cap = StrokeCap.Round))
                    drawPath(p, if (unlockedNext) Color(0xFFC9A66B) else Color(0xFF4A3B2A), style = Stroke(width = 5.dp.toPx(), cap = StrokeCap.Round))
                    drawPath(
                        p, Color(0xFFB5A88E),
                        style = Stroke(
                            width = 4.dp.toPx(), cap = StrokeCap.Round,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(0.5.dp.toPx(), 11.dp.toPx()), 0f),
                        ),
                    )
                }
            }

            // Maden noktaları.
            ordered.forEachIndexed { i, m ->
                val mar = 60.dp
                // The 128dp click box is shifted left by half its width, so it stays centred on
                // cx.
                val cx = w * mineX(i)
                // Positions come from the index in the sorted list, not from the mine id, so
                // changing the sort order moves the dots.
                val cy = MINE_STEP * i + MINE_TOP
                // A null activeMineId never matches, so no mine shows as active.
                val active = activeMineId == m.id
                val col = when {
                    !m.unlocked -> Color(0xFF55504A)   // kilitli
                    m.id == 6   -> Color(0xFFD9A21E)   // id 6
                    else        -> Color(0xFFB8702A)   // açık maden
                }
                val goldRing = Brush.verticalGradient(
                    listOf(Color(0xFFF3D78A), Color(0xFFB88A3A), Color(0xFF6E4A1C)),
                )
                val context = LocalContext.current
                // Özel simge (ic_maden_XX), varsa; yoksa 0.
                val ic = remember(m.id) {
                    context.resources.getIdentifier(
                        String.format("ic_maden_%02d", m.id), "drawable", context.packageName,
                    )
                }
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .offset(x = cx - 64.dp, y = cy - mar / 2 - 6.dp)
                        // simge kutusu + etiket için yeterli yükseklik.
                        .size(128.dp, mar + (if (ic != 0) 72.dp else 46.dp))
                        // Tıklama simge ve etiketin tamamında.
                        .clickable { onPick(m) },
                    contentAlignment = Alignment.TopCenter,
                ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    if (ic != 0) {
                        // The 92dp icon uses requiredSize, so it ignores this 60dp box and spills
                        // 16dp past each side.
                        Box(contentAlignment = Alignment.Center, modifier = Modifier.size(mar)) {
                            // Kilitli: simgeyi karartan renk matrisi.
                            val lockedSmoke = ColorFilter.colorMatrix(
                                ColorMatrix(
                                    floatArrayOf(
                                        0.12f, 0f, 0f, 0f, 0f,     // R
                                        0f, 0.10f, 0f, 0f, 0f,     // G
                                        0f, 0f, 0.10f, 0f, 0f,     // B
                                        0f, 0f, 0f, 1f, 0f,        // alfa dokunulmaz
                                    ),
                                ),
                            )
                            Image(
                                painter = painterResource(ic),
                                contentDescription = null,
                                modifier = Modifier.requiredSize(92.dp),
                                alpha = if (m.unlocked) 1f else 0.75f,
                                colorFilter = if (m.unlocked) null else lockedSmoke,
                            )
                            if (!m.unlocked) {
                                Text(
                                    text = "?",
                                    color = Color(0xFFD9C9A8),
                                    fontFamily = display,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 30.sp,
                                    modifier = Modifier.align(Alignment.Center),
                                )
                            }
                            // The flag sits at the top-right corner, pushed 16dp right and 22dp
                            // up, so it rises above the icon.
                            if (active) {
                                // Aktif maden için üstte bayrak.
                                Image(
                                    painter = painterResource(R.drawable.cart_flag),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .offset(x = 16.dp, y = (-22).dp)
                                        .size(34.dp),
                                )
                            }
                        }
                    } else {
                        // Madalyon: renkli gövde, koyu ince kenar ve altın halka; aktifse parıltı.
                        val medal = Modifier
                            .size(mar)
                            .then(if (active) Modifier.glow(Color(0xFFFFC040), 10.dp, 30.dp, 1.6f) else Modifier)
                            .clip(CircleShape)
                            .background(Brush.radialGradient(
                                listOf(lerp(col, Color.White, 0.3f), col, lerp(col, Color.Black, 0.5f)),
                            ))
                            .border(1.5.dp, Color(0xFF2E1B0A), CircleShape)
                            .padding(1.5.dp)
                            .border(4.dp, goldRing, CircleShape)
                        Box(modifier = medal, contentAlignment = Alignment.Center) {
                            // üst parıltı
                            Box(
                                modifier = Modifier.align(Alignment.TopCenter)
                                    .padding(top = 7.dp).size(mar * 0.5f, mar * 0.22f)
                                    .clip(CircleShape)
                                    .background(Brush.verticalGradient(listOf(Color(0x66FFFFFF), Color.Transparent))),
                            )
                            if (m.unlocked) {
                                // simge ya da maden türü arması.
                                if (ic != 0) {
                                    Image(
                                        painter = painterResource(ic),
                                        contentDescription = null,
                                        modifier = Modifier.size(mar * 0.80f),
                                    )
                                } else {
                                    // Mine 6 keeps its own art in its own colours. Every other
                                    // mine uses the shared mine art tinted cream.
                                    Image(
                                        painter = painterResource(
                                            if (m.id == 6) R.drawable.art_ust_altin else R.drawable.cart_mine,
                                        ),
                                        contentDescription = null,
                                        modifier = Modifier.size(mar * 0.62f),
                                        colorFilter = if (m.id == 6) null
                                            else ColorFilter.tint(Color(0xFFFBF1D2)),
                                    )
                                }
                            } else {
                                // A locked medal shows only a question mark, not the mine art.
                                Text("?", color = Color(0xFFD9C9A8), fontFamily = display, fontWeight = FontWeight.Bold, fontSize = 26.sp)
                            }
                        }
                    }
                    // Parşömen ad şeridi.
                    val strip = RoundedCornerShape(3.dp)
                    // With an icon, the 20dp top padding clears the 16dp that the 92dp image
                    // spills below its 60dp box.
                    Text(
                        text = (if (m.unlocked) m.name else "Keşfedilmedi").trUp(),
                        color = if (m.unlocked) Color(0xFF3A2410) else Color(0xFF7A6A52),
                        fontFamily = display, fontWeight = FontWeight.Bold, fontSize = 11.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 12.sp,
                        maxLines = 2,
                        modifier = Modifier.padding(top = if (ic != 0) 20.dp else 3.dp)
                            .clip(strip)
                            .background(Brush.verticalGradient(listOf(Color(0xFFF7E9C4), Color(0xFFDEC48C))))
                            .border(1.5.dp, Color(0xFF8A6A3A), strip)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    )
                    // The required level is shown even for locked mines, so the player can see
                    // what unlocks them.
                    Text(
                        text = "Sv ${m.requiredLevel}",
                        color = Color(0xFFD9C9A8),
                        fontSize = 10.sp,
                        modifier = Modifier.alpha(0.9f),
                    )
                }

                }
            }
        }
      }

        // Derinlik + alt kenar kararması sahne üzerinde (kaydırırken sabit kalsın).
        Box(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(24.dp)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0x99301808)))),
        )
    }
}

/**
 * This must use the same formula as cx and cy in the dot loop, or the path ends drift away from
 * the dots. mineX(0) = 0.5 + 0.24·sin(0.6) ≈ 0.636, and every x stays within 0.26..0.74 of the
 * width.
 */
private fun DrawScope.pointAt(i: Int): Offset =
    Offset(size.width * mineX(i), (MINE_STEP * i + MINE_TOP).toPx())

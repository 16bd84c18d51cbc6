/*
 * Draws a game character's home-screen widget into a bitmap from a WidgetInfo snapshot. render
 * makes a density-scaled bitmap and paints the panel over the full widget. It then uses layout to
 * pick a scale and centres a content band CONTENT_H units tall vertically. With no info it draws a
 * sign-in placeholder; otherwise it works out live AFK and crafting countdowns from how long ago
 * the data was fetched, then draws a wide or narrow arrangement from the private drawing helpers.
 * The pill helpers share a Ref.FloatRef cursor that each call advances, so the pill row is laid
 * out left to right in call order.
 */
package com.alvotia.app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.alvotia.app.R
import com.alvotia.app.data.WidgetInfo
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

/**
 * Widget görselini bitmap olarak çizer.
 */
object WidgetArt {

    /**
     * Bold default face shared by badges, rail labels, pills and status text; the themed title
     * face comes from face instead.
     */
    private val sans: Typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

    /**
     * Sizes are in dp and are converted to pixels with the screen density, never below 1 px; for
     * example 22 dp at density 2.75 becomes 60 px. Any failure yields null, and icon skips null
     * bitmaps, so a missing asset leaves an empty gap.
     */
    private fun bmp(ctx: Context, id: Int, w: Int, h: Int): Bitmap? = try {
        ContextCompat.getDrawable(ctx, id)?.toBitmap(
            (w * ctx.resources.displayMetrics.density).toInt().coerceAtLeast(1),
            (h * ctx.resources.displayMetrics.density).toInt().coerceAtLeast(1))
    } catch (_: Throwable) { null }

    /**
     * The whole bitmap is stretched into the destination rect because the source rect is null;
     * alpha 110 is used to dim the mode icon when not AFK.
     */
    private fun icon(c: Canvas, b: Bitmap?, x: Float, y: Float, w: Float, h: Float, alpha: Int = 255) {
        if (b == null) return
        val dst = RectF(x, y, x + w, y + h)
        val p = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG); p.alpha = alpha
        c.drawBitmap(b, null, dst, p)
    }

    /**
     * Falls back to the platform serif when loading the cinzel font throws or returns null; both
     * paths are made bold.
     */
    private fun face(ctx: Context): Typeface =
        Typeface.create(runCatching { ResourcesCompat.getFont(ctx, R.font.cinzel) }.getOrNull() ?: Typeface.SERIF, Typeface.BOLD)

    /** Metin genişliği maxW'yi aşıyorsa font'u orantılı küçültür (en az 12). */
    private fun fitSize(tf: Typeface, text: String, maxW: Float, size: Float): Float {
        val p = Paint().apply { typeface = tf; textSize = size }
        // Scales the size by the overflow ratio, for example text measuring 200 at size 15 with
        // maxW 150 gives 11.25, which the floor raises to 12.
        val w = p.measureText(text); return if (w <= maxW) size else max(12f, size * maxW / w)
    }

    /** Türkçe büyük harf (TR: i→İ). */
    private fun trUp(s: String): String = s.uppercase(Locale("tr"))

    /**
     * 3725 gives h=1, m=2 and "1s 02dk"; 125 gives "2dk" with the seconds dropped; 45 gives
     * "45sn"; negative input is treated as 0.
     */
    fun fmt(sec: Int): String { val s = sec.coerceAtLeast(0); val h = s / 3600; val m = s % 3600 / 60
        return if (h > 0) "${h}s %02ddk".format(m) else if (m > 0) "${m}dk" else "${s}sn" }

    /**
     * 9999 stays "9999"; 12345 becomes "12K" by integer division; 2500000 becomes "2,5M" with the
     * Turkish decimal comma, and 3000000 becomes "3,0M", which the replace shortens to "3M".
     */
    private fun compact(n: Long): String = when {
        n < 10_000 -> n.toString()
        n < 1_000_000 -> "${n / 1000}K"
        else -> "%.1fM".format(Locale("tr"), n / 1_000_000.0).replace(",0M", "M")
    }

    /**
     * Text is drawn twice at the same spot: first a dark, semi-opaque outline 16% of the size
     * wide, then the fill on top. The order keeps the outline behind the glyphs so the text stays
     * legible over gradients and bitmaps.
     */
    private fun txt(c: Canvas, tf: Typeface, s: String, x: Float, y: Float, size: Float, color: Int, align: Paint.Align = Paint.Align.LEFT) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = tf; textSize = size; textAlign = align }
        p.style = Paint.Style.STROKE; p.strokeWidth = size * 0.16f; p.strokeJoin = Paint.Join.ROUND
        p.color = 0xCC000000.toInt(); c.drawText(s, x, y, p)
        p.style = Paint.Style.FILL; p.color = color; c.drawText(s, x, y, p)
    }

    /**
     * Called before the content scale, so it covers the whole widget in dp; the 1 dp inset keeps
     * the border stroke inside the bitmap. The faint top line runs between the corner radii so it
     * does not cross the rounded corners.
     */
    private fun panel(c: Canvas, w: Float, h: Float) {
        val r = 16f
        val rc = RectF(1f, 1f, w - 1f, h - 1f)
        val grad = Paint(Paint.ANTI_ALIAS_FLAG)
        grad.shader = LinearGradient(0f, 0f, 0f, h,
            intArrayOf(0xFF2A2017.toInt(), 0xFF181109.toInt(), 0xFF0F0A06.toInt()), null, Shader.TileMode.CLAMP)
        c.drawRoundRect(rc, r, r, grad)

        val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 1.6f
            shader = LinearGradient(0f, 0f, 0f, h, 0xCCE6C070.toInt(), 0x66795A2A, Shader.TileMode.CLAMP)
        }
        c.drawRoundRect(rc, r, r, border)

        val edge = Paint().apply { color = 0x22FFFFFF; strokeWidth = 1f }
        c.drawLine(r, 3f, w - r, 3f, edge)
    }

    /**
     * The circle clip confines both the gradient and the knight image. The knight drawable is
     * rasterised at 420x506 and the 300x300 src square is stretched over the circle's bounding
     * box. If the drawable is missing, the !! throws and the catch leaves just the gradient. The
     * clip is restored before the ring is drawn so the full stroke stays visible.
     */
    private fun portrait(ctx: Context, c: Canvas, cx: Float, cy: Float, r: Float) {
        val clip = Path().apply { addCircle(cx, cy, r, Path.Direction.CW) }
        c.save(); c.clipPath(clip)
        val bg = Paint().apply {
            shader = RadialGradient(cx, cy - r * 0.3f, r * 1.4f,
                intArrayOf(0xFF9A6A2C.toInt(), 0xFF2A1608.toInt()), null, Shader.TileMode.CLAMP)
        }
        c.drawCircle(cx, cy, r, bg)
        try {
            val knight = ContextCompat.getDrawable(ctx, R.drawable.hero_knight)!!.toBitmap(420, 506)
            val src = Rect(62, 48, 362, 348)
            c.drawBitmap(knight, src, RectF(cx - r, cy - r, cx + r, cy + r), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        } catch (_: Throwable) {}
        c.restore()
        val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = 2.2f
            shader = LinearGradient(cx, cy - r, cx, cy + r, 0xFFF3CF7A.toInt(), 0xFF8A6A2E.toInt(), Shader.TileMode.CLAMP)
        }
        c.drawCircle(cx, cy, r, ring)
    }

    /** Seviye rozeti: altın yuvarlak + koyu halka + ortada seviye sayısı. */
    private fun levelBadge(c: Canvas, cx: Float, cy: Float, r: Float, level: Int) {
        // Digit count picks the text size: one digit uses 1.35r, two use 1.15r, and three or more
        // use r. The baseline offset of 0.36 times the size roughly centres the digits vertically.
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(cx, cy - r, cx, cy + r, 0xFFFFE595.toInt(), 0xFFB07A1C.toInt(), Shader.TileMode.CLAMP)
        }
        c.drawCircle(cx, cy, r, fill)
        val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 1.4f; color = 0xFF3A2410.toInt() }
        c.drawCircle(cx, cy, r, ring)
        val t = level.toString()
        val size = r * (if (t.length >= 3) 1.0f else if (t.length == 2) 1.15f else 1.35f)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = sans; textSize = size; textAlign = Paint.Align.CENTER; color = 0xFF2A1608.toInt() }
        c.drawText(t, cx, cy + size * 0.36f, p)
    }

    /**
     * Moves each channel toward 255 by fraction f, for example 229 with f=0.35 becomes
     * 229+26*0.35, about 238. Color.rgb makes the result fully opaque.
     */
    private fun light(color: Int, f: Float): Int = Color.rgb(
        (Color.red(color) + (255 - Color.red(color)) * f).toInt(),
        (Color.green(color) + (255 - Color.green(color)) * f).toInt(),
        (Color.blue(color) + (255 - Color.blue(color)) * f).toInt())

    /**
     * Scales each channel toward 0, for example 229 with f=0.35 becomes 148. The result is opaque
     * like light.
     */
    private fun dark(color: Int, f: Float): Int = Color.rgb(
        (Color.red(color) * (1 - f)).toInt(),
        (Color.green(color) * (1 - f)).toInt(),
        (Color.blue(color) * (1 - f)).toInt())

    /**
     * Draws the frame bitmap, a dark track inside it, a gradient fill proportional to frac, and an
     * optional centred label. With w=200 and h=28 the inset is 21 per side, the track is 12.32
     * tall starting 7.84 below y, and frac=0.5 fills 79 of the 158 inner width.
     */
    private fun rail(ctx: Context, c: Canvas, x: Float, y: Float, w: Float, h: Float, frac: Float,
                     color: Int, label: String?, labelSize: Float = 12f) {
        val frame = bmp(ctx, R.drawable.kit_rail, 308, 23)
        icon(c, frame, x, y, w, h)
        // Dolgu, çerçevenin iç yuvasına oturur.
        val insetFrac = 0.105f
        val insetX = w * insetFrac
        val th = h * 0.44f
        val ty = y + (h - th) / 2f
        val hr = th / 2f
        val f = frac.coerceIn(0f, 1f)
        c.drawRoundRect(RectF(x + insetX, ty, x + w - insetX, ty + th), hr, hr, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = 0xFF0E0A06.toInt() })
        if (f > 0f) {
            val inW = (w - 2f * insetX)
            // The rounded-rect clip trims the square-ended fill rect so it follows the track's
            // rounded ends.
            c.save(); val clip = Path().apply { addRoundRect(RectF(x + insetX, ty, x + w - insetX, ty + th), hr, hr, Path.Direction.CW) }; c.clipPath(clip)
            val filled = RectF(x + insetX, ty, x + insetX + inW * f, ty + th)
            // The vertical gradient runs from a lightened to a darkened version of the fill
            // colour, which gives the bar its bevelled look.
            c.drawRect(filled, Paint().apply { shader = LinearGradient(0f, ty, 0f, ty + th, intArrayOf(light(color, 0.35f), color, dark(color, 0.35f)), null, Shader.TileMode.CLAMP) })
            c.restore()
        }
        if (label != null) txt(c, sans, label, x + w / 2f, y + h / 2f + labelSize * 0.36f, labelSize, 0xFFFFFFFF.toInt(), Paint.Align.CENTER)
    }

    /** Hap rozet: yuvarlak dolgu + kenar çizgisi. */
    private fun chip(c: Canvas, x: Float, y: Float, w: Float, h: Float, fill: Int, stroke: Int) {
        // A radius of half the height gives fully rounded ends; the fill is drawn first and the
        // 1-unit outline over it.
        c.drawRoundRect(RectF(x, y, x + w, y + h), h / 2f, h / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fill })
        c.drawRoundRect(RectF(x, y, x + w, y + h), h / 2f, h / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 1f; color = stroke })
    }

    /** Geniş widget'ta AFK değilken: BAŞLAT düğmesi. */
    private fun startButton(c: Canvas, x: Float, y: Float, w: Float, h: Float) {
        val rc = RectF(x, y, x + w, y + h)
        c.drawRoundRect(rc, h / 2f, h / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(0f, y, 0f, y + h, intArrayOf(0xFF8DEB74.toInt(), 0xFF2FA84A.toInt()), null, Shader.TileMode.CLAMP)
        })
        c.drawRoundRect(rc, h / 2f, h / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 1.4f; color = 0xFF0E4A1F.toInt() })
        // The baseline at 70% of the height roughly centres the 13-unit label in the button.
        txt(c, sans, "BAŞLAT", x + w / 2f, y + h * 0.7f, 13f, 0xFFFFFFFF.toInt(), Paint.Align.CENTER)
    }

    private const val gold = 0xFFF0C050.toInt()
    private const val text = 0xFFF6ECD6.toInt()
    private const val muted = 0xFFC4B497.toInt()
    private const val green = 0xFF7BE29A.toInt()
    private const val red = 0xFFE5303C.toInt()
    // İçerik sabit yüksekliğe göre çizilir ve widget dikdörtgenine sığacak şekilde ölçeklenir.
    const val CONTENT_H = 132f
    const val TOP_H = 82f
    const val STATUS_H = 28f

    /**
     * Ölçek, yükseklik ve genişlik oranlarının küçüğüne göre seçilir (0.85–1.5 arası).
     * @param wide geniş widget düzeni; genişlik oranı buna göre hesaplanır.
     */
    fun layout(wDp: Float, hDp: Float, wide: Boolean): Pair<Float, Float> {
        // Takes the smaller of the height and width ratios and clamps it. A wide 250x110 widget
        // gives min(0.786, 1.11)=0.786, clamped to 0.85. A narrow 110x180 widget gives min(1.286,
        // 1.058)=1.058.
        val scale = min(hDp / 140f, wDp / (if (wide) 225f else 104f)).coerceIn(0.85f, 1.5f)
        return scale to CONTENT_H
    }

    fun render(ctx: Context, info: WidgetInfo?, wDp0: Float, hDp0: Float, wide: Boolean, now: Long): Bitmap {
        val density = ctx.resources.displayMetrics.density
        // Both sides are at least 2 px so createBitmap never gets a zero size.
        val bitmap = Bitmap.createBitmap(
            (wDp0 * density).toInt().coerceAtLeast(2),
            (hDp0 * density).toInt().coerceAtLeast(2), Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        // From here on, all coordinates are in dp.
        c.scale(density, density)
        val tf = face(ctx)
        // The panel is drawn before the content transform so it fills the whole widget, not just
        // the scaled band.
        panel(c, wDp0, hDp0)

        val (sc, hh) = layout(wDp0, hDp0, wide)
        // Centres the scaled band vertically. At 180 dp and scale 1.058 the band is 139.7 dp tall
        // with a 20.2 offset. At 110 dp and scale 0.85 the offset is slightly negative, so the
        // band overhangs both edges.
        c.translate(0f, (hDp0 - hh * sc) / 2f)
        c.scale(sc, sc)
        // Width in content units, so content drawn at wDp lands on the real right edge after
        // scaling.
        val wDp = wDp0 / sc

        if (info == null) {
            portrait(ctx, c, 38f, hh / 2f, 26f)
            txt(c, tf, "WIDGET RPG", 76f, hh / 2f - 2f, 16f, gold)
            txt(c, sans, "Giriş için dokun", 76f, hh / 2f + 16f, 13f, text)
            return bitmap
        }

        // --- Canlı AFK durumu (veri alındığından beri geçen süreye göre) ---
        val elapsed = if (info.fetchedAtMs > 0) ((now - info.fetchedAtMs) / 1000).toInt() else 0
        // Counts down from the fetched value, for example 600 s left fetched 90 s ago gives 510.
        // When fetchedAtMs is not positive, no time is subtracted.
        val left = (info.afkSecondsLeft - elapsed).coerceAtLeast(0)
        // AFK only counts as active while time remains, so an expired session renders as not AFK
        // without a refresh.
        val afk = info.afkActive && left > 0
        val mining = afk && info.afkKind > 0
        // Falls back to 2 hours so the progress division below never divides by zero.
        val total = if (info.afkTotalSeconds > 0) info.afkTotalSeconds else 2 * 3600
        // The denominator is at least 1, so a zero maxHealth gives a fraction rather than a
        // division by zero.
        val hpFrac = info.health.toFloat() / info.maxHealth.coerceAtLeast(1)
        // -1 means no crafting is running; 0 means the craft is finished.
        val craftLeft = if (info.craftSecondsLeft >= 0) (info.craftSecondsLeft - elapsed).coerceAtLeast(0) else -1

        // Mod ve rozet ikonları.
        val modeIcon = bmp(ctx, if (mining) R.drawable.ic_pickaxe_1 else R.drawable.ic_weapon, 24, 24)
        val crate = bmp(ctx, R.drawable.crate_common, 22, 22)
        val pot = bmp(ctx, R.drawable.art_kaynak_pot, 22, 22)

        val hpText = "${info.health}/${info.maxHealth}"
        val spriteH = 28f            // HP çerçevesinin çizim yüksekliği
        val coin = bmp(ctx, R.drawable.art_ust_altin, 18, 18)
        val shard = bmp(ctx, R.drawable.art_kaynak_sarj, 22, 22)
        val shards = info.chargeShards
        val afkColor = if (mining) 0xFFE0A93C.toInt() else 0xFF3DBE6A.toInt()
        val sessionGoldTxt = if (mining && info.sessionGold > 0) " · +${compact(info.sessionGold)}" else ""
        // A var because the narrow layout replaces this text with its own shorter form.
        var status = if (afk) {
            (info.mapName ?: "") + " · " + fmt(left) + sessionGoldTxt
        } else {
            "AFK değil"
        }

        if (wide) {
            // --- Geniş widget ---
            // Üst: portre+seviye · isim+seviye · altın ; orta: HP ; alt: mod + AFK ; hap satırı.
            val pad = 10f
            // The badge overlaps the portrait's lower right, and tx starts just past the
            // portrait's right edge.
            portrait(ctx, c, pad + 22f, 28f, 21f)
            levelBadge(c, pad + 22f + 16f, 45f, 9.5f, info.level)   // portrenin sağ-altına
            val tx = pad + 22f + 22f + 10f
            // İsim cinzel, seviye sans; altın sağda.
            val goldLbl = compact(info.gold)
            val mMeas = Paint().apply { typeface = sans; textSize = 14f }
            // Reserves room for the gold label plus 22 units for the coin icon, and this width is
            // taken out of the name's budget below.
            val coinW = mMeas.measureText(goldLbl) + 22f
            // İsim kendi alanına sığar (taşarsa font küçülür).
            val nameText = trUp(info.name)
            val nameSize = fitSize(tf, nameText, wDp - tx - pad - coinW - 6f, 15f)
            txt(c, tf, nameText, tx, 25f, nameSize, gold)
            txt(c, sans, "Seviye ${info.level}", tx, 42f, 12f, muted)
            icon(c, coin, wDp - pad - coinW + 2f, 12f, 17f, 17f)
            txt(c, sans, goldLbl, wDp - pad, 26f, 14f, 0xFFFFE08A.toInt(), Paint.Align.RIGHT)
            // The rail starts 2 units left of pad and is 4 wider than the padded width, so it
            // overhangs each side by 2.
            val hpRailW = wDp - 2f * pad + 4f
            rail(ctx, c, pad - 2f, 52f, hpRailW, spriteH, hpFrac, red, hpText, 12f)
            // Alt satır: mod ikonu + AFK çubuğu ya da BAŞLAT düğmesi.
            val sx = pad + 30f
            icon(c, modeIcon, pad, 86f, 24f, 24f, if (afk) 255 else 110)
            if (afk) {
                val afkSize = fitSize(sans, status, wDp - sx - pad - 20f, 12f)
                // Fill shows elapsed progress, for example 1800 s left of 7200 fills 0.75. The
                // label size is fitted to the rail's width.
                rail(ctx, c, sx - 6f, 87f, wDp - sx - pad + 10f, 22f, 1f - left.toFloat() / total, afkColor, status, afkSize)
            } else {
                txt(c, sans, status, sx, 103f, 13f, muted)
                // When not AFK, the start button sits flush right on the same row as the status
                // text.
                startButton(c, wDp - pad - 66f, 86f, 66f, 24f)
            }
            // Alt bantta hap satırı: sandık, iksir ve şarj taşı sayıları.
            val x = Ref.FloatRef().apply { element = pad }
            // Each pill advances the shared cursor, and pill does not check against the widget
            // width.
            pill(c, x, crate, info.crates.toString())
            pill(c, x, pot, "${info.potsInBelt}/${info.beltSlots}")
            pill(c, x, shard, shards.toString(), 0xFF9CEBFF.toInt())
            // Demirci sayacı sağda bir hapta (yer varsa).
            if (craftLeft >= 0) {
                val label = if (craftLeft == 0) "DEMİRCİ HAZIR" else "Demirci ${fmt(craftLeft)}"
                val cw = Paint().apply { typeface = sans; textSize = 12f }.measureText(label) + 14f
                val chipX = wDp - pad - cw
                // The blacksmith chip is drawn only if it fits to the right of the cursor left by
                // the last pill, otherwise it is skipped.
                if (chipX >= x.element) {
                    // Green fill and border mark a finished craft; otherwise the chip uses the
                    // same translucent style as the pills.
                    chip(c, chipX, 111f, cw, 20f, if (craftLeft == 0) 0xFF2FA84A.toInt() else 0x22FFFFFF, if (craftLeft == 0) 0xFF0E4A1F.toInt() else 0x44B8914A)
                    txt(c, sans, label, chipX + cw / 2f, 125f, 12f, if (craftLeft == 0) 0xFFFFFFFF.toInt() else muted, Paint.Align.CENTER)
                }
            }
        } else {
            // --- Dar widget: üst satır portre+isim+altın, durum ortada, rozetler altta. ---
            val pad = 8f
            portrait(ctx, c, pad + 18f, 25f, 17f)
            levelBadge(c, pad + 18f + 13f, 39f, 8.5f, info.level)   // portrenin sağ-altına
            // tx starts just past the portrait and its badge.
            val tx = 36f + pad + 8f
            val nameSize = fitSize(tf, trUp(info.name), wDp - tx - 6f, 13f)
            txt(c, tf, trUp(info.name), tx, 24f, nameSize, gold)
            icon(c, coin, tx, 29f, 15f, 15f); txt(c, sans, compact(info.gold), tx + 18f, 41f, 12f, 0xFFFFE08A.toInt())
            val hpRailW = wDp - 2f * pad + 8f
            // The rail overhangs pad by 4 on each side, for the same reason as in the wide layout.
            rail(ctx, c, pad - 4f, 52f, hpRailW, spriteH, hpFrac, red, hpText, 12f)
            // Durum satırı.
            if (afk) { status = (info.mapName ?: "") + " " + fmt(left) }
            else if (craftLeft == 0) { status = "Demirci hazır!" }
            // The mode icon is dimmed when not AFK, as in the wide layout.
            icon(c, modeIcon, pad, 86f, 22f, 22f, if (afk) 255 else 110)
            // Text colour follows state: yellow while mining, green for other AFK or a finished
            // craft, and muted otherwise.
            txt(c, sans, status, pad + 26f, 102f, fitSize(sans, status, wDp - pad - 26f - 6f, 12.5f), if (!afk) (if (craftLeft == 0) green else muted) else (if (mining) 0xFFFFE08A.toInt() else green))
            // Sandık + iksir sayısı.
            val x = Ref.FloatRef().apply { element = pad }
            // A pill that does not fit returns without moving the cursor, so a later, shorter pill
            // can still be drawn in its place.
            pillNarrow(x, wDp, c, crate, info.crates.toString())
            pillNarrow(x, wDp, c, pot, "${info.potsInBelt}/${info.beltSlots}")
        }
        return bitmap
    }

    /**
     * Width is 26 for the icon area, plus the text, plus 8 of padding; the cursor then moves past
     * it with a 5-unit gap.
     */
    private fun pill(c: Canvas, x: Ref.FloatRef, ic: Bitmap?, label: String, color: Int = text) {
        val tw = Paint().apply { typeface = sans; textSize = 13f }.measureText(label)
        val w = 26f + tw + 8f
        chip(c, x.element, 111f, w, 20f, 0x22FFFFFF, 0x44B8914A)
        icon(c, ic, x.element + 2f, 110f, 22f, 22f)
        txt(c, sans, label, x.element + 26f, 125.5f, 13f, color)
        x.element += w + 5f
    }

    /**
     * A smaller variant that returns early if the pill would end within 4 units of the right edge;
     * its gap is 4.
     */
    private fun pillNarrow(x: Ref.FloatRef, wDp: Float, c: Canvas, ic: Bitmap?, label: String, color: Int = text) {
        val tw = Paint().apply { typeface = sans; textSize = 12f }.measureText(label)
        val w = 24f + tw + 6f
        if (x.element + w > wDp - 4f) return
        chip(c, x.element, 112f, w, 19f, 0x22FFFFFF, 0x44B8914A)
        icon(c, ic, x.element + 2f, 111f, 21f, 21f)
        txt(c, sans, label, x.element + 24f, 125.5f, 12f, color)
        x.element += w + 4f
    }
}

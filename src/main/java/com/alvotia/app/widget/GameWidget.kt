/*
 * Draws the home-screen widget from the summary stored in Session as a single bitmap made by
 * WidgetArt and stretched over the whole widget. The summary is read once per provideGlance call,
 * and each responsive size then renders its own bitmap.
 */
package com.alvotia.app.widget

import android.content.Context
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalSize
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import com.alvotia.app.MainActivity
import com.alvotia.app.data.Session

private val SMALL = DpSize(100.dp, 100.dp)
private val WIDE = DpSize(250.dp, 100.dp)

/** Kaydedilen [com.alvotia.app.data.WidgetInfo]'yu [WidgetArt] ile çizen ana ekran widget'ı; dokununca oyunu açar. */
class GameWidget : GlanceAppWidget() {
    // Glance composes the content once for each listed size, so inside provideContent LocalSize is
    // either 100x100 or 250x100 dp.
    override val sizeMode = SizeMode.Responsive(setOf(SMALL, WIDE))

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val info = Session.widget(context)
        provideContent {
            val size = LocalSize.current
            // The wide layout is chosen only when the width reaches 250 dp, and the clock is read
            // at composition time, not at save time.
            val bmp = WidgetArt.render(context, info, size.width.value, size.height.value, size.width >= WIDE.width, System.currentTimeMillis())
            Image(ImageProvider(bmp), "AlvoTia", GlanceModifier.fillMaxSize().clickable(actionStartActivity<MainActivity>()), ContentScale.FillBounds)
        }
    }
}

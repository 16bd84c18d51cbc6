/*
 * Checks that a widget refresh stores the player's summary, schedules or cancels the unique
 * "notify-afk" work to match the AFK state, and that the Glance widget draws that stored summary.
 * A logged-in vm is created first so a session exists, then the server's player is changed between
 * refreshes. The widget is composed into RemoteViews and inflated, and its image is compared pixel
 * for pixel with WidgetArt.render for the stored summary and for null.
 */
package com.alvotia.app

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.compose
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.alvotia.app.Stand.app
import com.alvotia.app.data.AfkReport
import com.alvotia.app.data.Session
import com.alvotia.app.widget.GameWidget
import com.alvotia.app.widget.WidgetArt
import com.alvotia.app.widget.WidgetSync
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetTest {
    /**
     * Waits until the vms Stand made have settled, so no DataStore edit from the refresh is still
     * pending when the test ends.
     */
    @After fun finish() = Stand.finish()
    /**
     * Depth-first search for the first ImageView in the inflated tree, or null if there is none.
     */
    private fun image(v: View): ImageView? = v as? ImageView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { image(g.getChildAt(it)) } }
    /**
     * States of every work item under the unique name "notify-afk".
     */
    private fun afkPoll() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notify-afk").get().map { it.state }

    @OptIn(ExperimentalGlanceApi::class)
    @Test fun refreshSavesTheSummarySchedulesTheNotifyPollAndTheWidgetShowsIt() {
        // The vm is made only for its side effect: a stored, logged-in session that
        // WidgetSync.refresh reads.
        val email = Stand.account(); Stand.vm(email); val p = Stand.server.player(email)
        p.afk = AfkReport("afk1", 1, "Orman", true, budgetSeconds = 3600); p.afkStartMs = System.currentTimeMillis()
        assertTrue(runBlocking { WidgetSync.refresh(app) })
        val saved = runBlocking { Session.widget(app) }!!
        assertEquals(p.name, saved.name); assertTrue(saved.afkActive); assertEquals("Orman", saved.mapName)
        // With AFK active, the poll is queued exactly once.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), afkPoll())

        p.afk = null
        assertTrue(runBlocking { WidgetSync.refresh(app) })
        // With AFK gone, the same work is cancelled rather than removed.
        assertEquals(listOf(WorkInfo.State.CANCELLED), afkPoll())
        val info = runBlocking { Session.widget(app) }
        // Composes the widget at 250 × 100 dp, the same size the render calls below use.
        val rv = runBlocking { GameWidget().compose(app, size = DpSize(250.dp, 100.dp)) }
        val shown: Bitmap = (image(rv.apply(app, FrameLayout(app)))!!.drawable as BitmapDrawable).bitmap
        // The widget must draw exactly the art for the stored summary, and must differ from the
        // art for no summary, so it shows real data.
        assertTrue(shown.sameAs(WidgetArt.render(app, info, 250f, 100f, true, 0)))
        assertFalse(shown.sameAs(WidgetArt.render(app, null, 250f, 100f, true, 0)))
    }
}

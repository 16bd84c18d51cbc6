/*
 * Fetches the player's widget summary, stores it in Session, redraws every GameWidget and
 * reschedules local notifications from its timers. WidgetWorker calls refresh from the periodic
 * job that schedule enqueues, and the returned Boolean decides whether that job succeeds or
 * retries.
 */
package com.alvotia.app.widget

import android.content.Context
import androidx.glance.appwidget.updateAll
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.alvotia.app.data.Net
import com.alvotia.app.data.Session
import com.alvotia.app.data.WidgetInfo
import com.alvotia.app.push.LocalNotify
import kotlinx.serialization.decodeFromString
import java.util.concurrent.TimeUnit

object WidgetSync {

    /** Loads the player summary and redraws the widget. Returns false on error. */
    suspend fun refresh(context: Context): Boolean {
        Net.setAppContext(context.applicationContext)
        if (!Session.loggedIn(context)) {
            // When logged out, it redraws from stored data without a network call and reports
            // success, so the worker does not retry.
            GameWidget().updateAll(context); return true
        }
        // Any Exception from the call, decoding, saving, redrawing or scheduling yields false.
        return try {
            val info = Net.json.decodeFromString<WidgetInfo>(Net.call("GET", "/api/widget"))
                .copy(fetchedAtMs = System.currentTimeMillis())
            Session.saveWidget(context, info)
            GameWidget().updateAll(context)
            // A missing timer becomes -1. For example, an active AFK with -5 s left is passed as
            // 0, and an inactive one as -1.
            val afkRem = if (info.afkActive) maxOf(info.afkSecondsLeft, 0) else -1
            val craftRem = if (info.craftSecondsLeft >= 0) info.craftSecondsLeft else -1
            LocalNotify.schedule(context, afkRem, craftRem)
            true
        } catch (_: Exception) { false }
    }

    /** Schedules the periodic refresh (every 15 min, the WorkManager minimum). */
    fun schedule(context: Context) {
        val req = PeriodicWorkRequestBuilder<WidgetWorker>(15, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves an already enqueued job as it is, so repeated calls do not restart the
        // 15-minute period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "widget-refresh", ExistingPeriodicWorkPolicy.KEEP, req)
    }
}

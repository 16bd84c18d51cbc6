/*
 * Runs WidgetSync.refresh as the periodic job and checks local notifications only after a refresh
 * succeeds.
 */
package com.alvotia.app.widget

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.alvotia.app.push.LocalNotify

/** Periodic widget refresh and local notification check. */
class WidgetWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val ok = WidgetSync.refresh(applicationContext)
        if (ok) LocalNotify.check(applicationContext)
        // A failed refresh returns retry, so WorkManager runs it again later.
        return if (ok) Result.success() else Result.retry()
    }
}

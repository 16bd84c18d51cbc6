package com.alvotia.app.push

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** Zamanlanmış yoklama: sunucudaki yeni olayları bildirir. */
class NotifyWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result { LocalNotify.check(applicationContext); return Result.success() }
}

package com.alvotia.app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** Bildirim kanalı. */
object Push {
    fun createChannel(ctx: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        ctx.getSystemService(NotificationManager::class.java)!!
            .createNotificationChannel(NotificationChannel("alvotia_default", "Oyun bildirimleri", NotificationManager.IMPORTANCE_DEFAULT))
    }
}

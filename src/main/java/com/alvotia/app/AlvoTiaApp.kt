/*
 * Runs at process start: stores the application context on Net, initializes the L, Sfx,
 * widget-sync and push helpers in that order, and supplies a default WorkManager configuration so
 * WorkManager sets itself up on first use.
 */
package com.alvotia.app

import android.app.Application
import androidx.work.Configuration
import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.Net
import com.alvotia.app.push.Push
import com.alvotia.app.ui.L
import com.alvotia.app.widget.WidgetSync

class AlvoTiaApp : Application(), Configuration.Provider {
    // WorkManager kendini ilk kullanımda kurar (Robolectric manifest sağlayıcılarını onCreate'ten önce çalıştırmaz).
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        Net.appContext = applicationContext
        L.init(this)
        Sfx.init(this)
        WidgetSync.schedule(this)
        Push.createChannel(this)
    }
}

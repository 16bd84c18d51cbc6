package com.alvotia.app

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.test.core.app.ApplicationProvider
import com.alvotia.app.data.Net
import com.alvotia.app.data.Session
import com.alvotia.stub.GameServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Test harness: one stand-in game server for the test JVM, fresh accounts and logged-in [GameVm]s against it. */
object Stand {
    val server: GameServer by lazy {
        // Compose's own flush of global snapshot writes can be lost between Robolectric tests in one JVM; this one always runs.
        Snapshot.registerGlobalWriteObserver { Handler(Looper.getMainLooper()).post { Snapshot.sendApplyNotifications() } }
        GameServer().start().also {
            System.setProperty("alvotia.api", it.baseUrl)
            System.setProperty("alvotia.update", it.baseUrl + "/indir/test/surum.json")
        }
    }
    const val PASS = "secret1"
    private var n = 0
    val app: AlvoTiaApp get() = ApplicationProvider.getApplicationContext()

    /** A new account (password [PASS]) whose world-1 character has a nick; returns its e-mail. */
    fun account(): String { server; n++; return "p$n-${System.nanoTime()}@test.example".also { server.addAccount(it, "Oyuncu$n${it.hashCode() and 0xfff}") } }

    /** A GameVm of a clean session (world 1) logged in as [email], its first loads done. */
    fun vm(email: String = account()): GameVm {
        // Each Robolectric sandbox has its own Stand and server: point the app at this one.
        System.setProperty("alvotia.api", server.baseUrl); Net.world = 1
        clearSession()
        return GameVm(app).also { vm -> until { vm.loggedIn != null }; vm.login(false, email, PASS); until { vm.me != null && !vm.busy } }
    }

    /** Clears the stored session while the main looper keeps running: a DataStore edit begun on the main thread
     *  (an earlier test's app) may be queued first and needs that thread to finish. */
    fun clearSession() { val job = CoroutineScope(Dispatchers.IO).launch { Session.clear(app) }; until { job.isCompleted } }

    /** Runs the main looper until [cond] holds (at most 10 s). */
    fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

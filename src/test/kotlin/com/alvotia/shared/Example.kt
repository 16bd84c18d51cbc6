/*
 * Runs App once against the stub GameServer and prints every hero it reports. MemorySession keeps
 * the access and refresh tokens in two fields, so they last only as long as the object. The test
 * starts the server, adds an account and logs in through an ApiClient that shares the
 * MemorySession handed to App. It then mounts App in a Robolectric ComponentActivity and waits
 * until the hero callback has fired. main runs that single test through JUnitCore so the file can
 * be started as a plain program.
 */
package com.alvotia.shared

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.alvotia.app.Stand
import com.alvotia.stub.GameServer
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Oturumu bellekte tutan SessionStore. */
class MemorySession : SessionStore {
    /**
     * A new MemorySession starts with both tokens null, and clear sets both back to null.
     */
    private var a: String? = null
    private var r: String? = null
    override suspend fun access() = a
    override suspend fun refresh() = r
    /**
     * Both tokens are always written in the same call, so access and refresh come from the same
     * save.
     */
    override suspend fun save(access: String, refresh: String) { a = access; r = refresh }
    override suspend fun clear() { a = null; r = null }
}

/** Örnek: App'i yedek sunucuya bağlı bir ApiClient ile gösterir; HeroListener gelenleri yazar. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class Example {
    @get:Rule val compose = Stand.composeRule()

    @Test fun run() {
        val server = GameServer().start()
        val session = MemorySession()
        val api = ApiClient(server.baseUrl, session, deviceId = "example", appVersion = 1)
        // The account must exist on the server before login, with the same password the login
        // uses.
        server.addAccount("ornek@alvotia.test", "Ornek", "gizli123")
        // runBlocking holds the test until login returns, so App is shown only after the call
        // finishes.
        runBlocking { api.login("ornek@alvotia.test", "gizli123") }
        // Counts hero callbacks, and the wait below polls it.
        var heroes = 0
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            App(api, session) { name, level, health, maxHealth, afk ->
                println("Kahraman: $name, seviye $level, can $health/$maxHealth, AFK $afk sn"); heroes++
            }
        }
        // Polls for up to 10 000 ms until at least one hero has arrived; on timeout waitUntil
        // throws and the test fails.
        compose.waitUntil(10_000) { heroes > 0 }
        server.stop()
    }

    companion object {
        /** Robolectric JUnit koşucusu ister: main tek bir test yöntemini çalıştırır. */
        @JvmStatic fun main(args: Array<String>) {
            // Set before JUnitCore starts, so the value is already in place when the Robolectric
            // runner loads.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            // Request.method limits the run to the method named "run".
            val result = JUnitCore().run(Request.method(Example::class.java, "run"))
            // Prints each failure's stack trace, then exits with 0 on success and 1 otherwise.
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

/*
 * Tests App through the screens a user sees, against one stub GameServer shared by every test in
 * the run. Each test instance gets its own MemorySession and ApiClient, and an email address made
 * unique by nanoTime so accounts never clash on the shared server. The hero callback appends
 * (name, level) pairs to heroes. waitHero polls that list, and waitText polls the semantics tree,
 * both for up to 10 seconds. loggedIn adds an account, logs in before App is shown and waits for
 * the first hero.
 */
package com.alvotia.shared

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.alvotia.app.Stand
import com.alvotia.stub.GameServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Top-level and lazy, so the server starts at first use and is then reused by every test instance;
 * no test here stops it.
 */
private val server by lazy { GameServer().start() }

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedAppTest {
    @get:Rule val compose = Stand.composeRule()
    private val session = MemorySession()
    private val api = ApiClient(server.baseUrl, session, "test", 1)
    private val email = "s${System.nanoTime()}@alvotia.test"
    private val heroes = mutableListOf<Pair<String, Int>>()

    private fun show() = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        .setContent { App(api, session) { name, level, _, _, _ -> heroes += name to level } }
    private fun waitText(t: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    private fun waitHero(name: String) = compose.waitUntil(10_000) { heroes.any { it.first == name } }
    /**
     * Logs in with "secret1" for an account added without a password, the same password the
     * wrong-password test switches to.
     */
    private fun loggedIn() { server.addAccount(email, "Ayse"); runBlocking { api.login(email, "secret1") }; show(); waitHero("Ayse") }

    @Test fun registerShowsHeroFromMe() {
        show()
        compose.onNodeWithText("E-posta").performTextInput(email)
        // The five-character "gizli" leaves the button disabled, and appending "1" to make six
        // characters enables it. The test therefore pins the enabling length between 5 and 6.
        compose.onNodeWithText("Şifre").performTextInput("gizli")
        compose.onNodeWithText("Yeni Kahraman Yarat").assertIsNotEnabled()
        compose.onNodeWithText("Şifre").performTextInput("1")
        compose.onNodeWithText("Yeni Kahraman Yarat").performClick()
        compose.waitUntil(10_000) { heroes.isNotEmpty() }
        // Changes the stub's stored character directly. Advancing the main clock by 15 000 ms is
        // what lets App fetch it again, after which the last hero must be ("Yeni", 4).
        server.player(email).apply { ch = ch.copy(name = "Yeni", level = 4) }
        compose.mainClock.advanceTimeBy(15_000)
        waitHero("Yeni")
        assertEquals("Yeni" to 4, heroes.last())
        // The text must match exactly, including the two spaces and the bullet.
        waitText("Seviye 4  •  Güç 10")
    }

    @Test fun loginWrongPasswordShowsServerText() {
        server.addAccount(email, "Ayse")
        show()
        compose.onNodeWithText("E-posta").performTextInput(email)
        compose.onNodeWithText("Şifre").performTextInput("yanlis")
        compose.onNodeWithText("Giriş Yap").performClick()
        waitText("E-posta veya şifre hatalı.")
        // Replaces the wrong password rather than appending to it, as performTextInput would.
        compose.onNodeWithText("Şifre").performTextReplacement("secret1")
        compose.onNodeWithText("Giriş Yap").performClick()
        waitHero("Ayse")
    }

    @Test fun expiredAccessRefreshesOnceRefusedRefreshLogsOut() {
        loggedIn()
        val old = runBlocking { session.access() }
        // After the access token expires and 15 s pass, the test expects a second hero and a
        // different access token, meaning one refresh succeeded.
        server.expireAccess(email)
        compose.mainClock.advanceTimeBy(15_000)
        compose.waitUntil(10_000) { heroes.size == 2 }
        assertNotEquals(old, runBlocking { session.access() })
        server.expireAccess(email)
        // Removes the refresh token from server.byRefresh while holding the server's lock, so the
        // next refresh is refused. App must then return to login and leave the session's refresh
        // token null.
        synchronized(server) { server.byRefresh.remove(server.account(email).refresh) }
        compose.mainClock.advanceTimeBy(15_000)
        waitText("Giriş Yap")
        assertNull(runBlocking { session.refresh() })
    }

    @Test fun logoutReturnsToLogin() {
        loggedIn()
        // Scrolls the button into view before clicking, since it may lie below the visible area.
        compose.onNodeWithText("Çıkış Yap").performScrollTo().performClick()
        waitText("Giriş Yap")
        assertNull(runBlocking { session.access() })
    }
}

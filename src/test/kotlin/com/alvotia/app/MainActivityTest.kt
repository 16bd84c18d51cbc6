/*
 * Runs the whole app (Application, then MainActivity) against the test game server and walks
 * through flows as a player would: registering, logging in, the daily reward, tabs and menu pages,
 * settings, achievements, reports, a second world, the forced update, an AFK notification tap and
 * logging out. launch points the app at the server, clears the stored session, builds the activity
 * and optionally logs in and closes the daily popup. The node, click and type helpers poll the
 * main looper until the wanted node exists, is enabled and the vm has settled, so steps never race
 * a screen's loads. close settles the vm, empties and destroys the activity, and puts the language
 * back to Turkish for the next test.
 */
package com.alvotia.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.AfkReport
import com.alvotia.app.data.Net
import com.alvotia.app.data.Session
import com.alvotia.app.push.LocalNotify
import com.alvotia.app.ui.L
import com.alvotia.app.ui.Lang
import com.alvotia.stub.DailyRoutes
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h900dp")
class MainActivityTest {
    @get:Rule val ui = Stand.composeRule()
    private val s = Stand.server
    private val app get() = Stand.app
    private lateinit var act: ActivityController<MainActivity>
    /**
     * Read through the activity each time, so it is the vm of the activity currently built.
     */
    private val vm get() = act.get().vm

    /** Starts the app as Android does (the Application is up; then the activity) with no stored session; logs [email] in
     *  and closes the day's login-reward popup, as a player going on would. */
    private fun launch(email: String? = null, closeDaily: Boolean = true) {
        // Both properties and the world are set before the activity is built, because the app
        // reads them when it starts.
        System.setProperty("alvotia.api", s.baseUrl); System.setProperty("alvotia.update", s.baseUrl + "/indir/test/surum.json"); Net.world = 1
        // Starts from no stored session, so the activity opens on the login screen.
        Stand.clearSession()
        // Written with commit, synchronously, before the activity exists, so its first screen
        // already sees tourSeen as true.
        app.getSharedPreferences("game", Context.MODE_PRIVATE).edit().putBoolean("tourSeen", true).commit()
        act = Robolectric.buildActivity(MainActivity::class.java).setup()
        // loggedIn is null until the stored session has been checked; false means the login screen
        // is up.
        until { vm.loggedIn == false }
        email?.let { vm.login(false, it, Stand.PASS); until { vm.me != null && !vm.busy } }
        // The popup is closed by the exact "✕" so that no text merely containing ✕ is hit.
        if (email != null && closeDaily) { node("GÜNLÜK GİRİŞ ÖDÜLÜ"); click("✕", exact = true) }
    }
    @After fun close() {
        // Runs only if launch built an activity. The vm's work settles first, and the content is
        // emptied while the looper still runs, then the activity is paused, stopped and destroyed.
        if (::act.isInitialized) { Stand.finish(vm); act.get().setContent {}; ui.waitForIdle(); act.pause().stop().destroy() }
        // The language choice outlives the activity, so a test that switched to English would
        // otherwise leave later tests reading English texts.
        L.set(app, Lang.TR)
    }

    private fun until(c: () -> Boolean) = ui.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); c() }
    /**
     * Always a substring match, unlike node with exact.
     */
    private fun has(t: String) = ui.onAllNodes(hasText(t, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waits until at least i + 1 matching nodes exist, then returns the i-th, counting from 0.
     */
    private fun node(t: String, i: Int = 0, exact: Boolean = false): SemanticsNodeInteraction {
        val m = hasText(t, substring = !exact)
        until { ui.onAllNodes(m).fetchSemanticsNodes().size > i }
        return ui.onAllNodes(m)[i]
    }
    private fun click(t: String, i: Int = 0, exact: Boolean = false) {
        val n = node(t, i, exact); until { runCatching { n.assertIsEnabled() }.isSuccess && Stand.settled(vm) } // the screen's loads land first
        // The scroll may fail outside a scrollable list and is then skipped; waitForIdle lets the
        // click's recomposition run before the next step.
        n.apply { runCatching { performScrollTo() } }.performClick(); ui.waitForIdle()
    }
    /**
     * Text fields are told apart by order: 0 is the first field on screen, 1 the second.
     */
    private fun type(text: String, i: Int = 0) {
        until { ui.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > i }; ui.onAllNodes(hasSetTextAction())[i].performTextInput(text)
    }
    /**
     * Opens the menu by its "☰ " button, then the entry.
     */
    private fun menu(entry: String) { click("☰ "); click(entry) }

    @Test fun registerPickANickAndSeeTheTopBarAndTheHeroTab() {
        launch()
        // With both fields empty, both buttons start disabled.
        node("GİRİŞ YAP").assertIsNotEnabled(); node("YENİ HESAP AÇ").assertIsNotEnabled()
        // nanoTime keeps the address new on each run, so registering never meets an existing
        // account.
        val email = "yeni${System.nanoTime()}@test.example"
        type("secret1", 1); node("GİRİŞ YAP").assertIsNotEnabled() // an empty e-mail keeps the buttons off
        type(email, 0); click("YENİ HESAP AÇ")
        node("NİCKİNİ SEÇ"); type("Kahraman_1"); click("BU NICK İLE BAŞLA"); click("EVET, BAŞLA")
        // The top bar shows the world, "S1", once the game has opened.
        until { has("☰ S1") }
        // The server holds the chosen nick, and a new hero shows 500 gold.
        assertEquals("Kahraman_1", s.player(email).name); node("Kahraman_1"); node("500")
    }

    @Test fun theLoginRewardPopupOnEnteringTheGameClaimsTheDaysReward() {
        val email = Stand.account()
        launch(email, closeDaily = false)
        node("1. gün ödülün hazır!"); node("50 altın"); click("ÖDÜLÜ AL", exact = true)
        // 500 starting gold + 50 from day 1 = 550, and the popup must be gone.
        until { s.player(email).ch.gold == 550L && !has("GÜNLÜK GİRİŞ ÖDÜLÜ") && !vm.busy }
        menu("Günlük"); node("BUGÜN ALINDI ✓"); node("Seri: 1 gün"); node("◆")
        with(DailyRoutes) { s.player(email).run { extra["daily"] = daily().run { copy(login = login.copy(streak = 6, claimable = true)) } } } // day 7 comes
        // The seventh day pays 3 credits on the account instead of gold, so gold stays at 550.
        vm.loadDaily(); click("BUGÜNKÜ ÖDÜLÜ AL"); until { s.account(email).credits == 3L && !vm.busy }
        assertEquals(550L, s.player(email).ch.gold)
    }

    @Test fun aWrongPasswordShowsTheServersTextThenLogIn() {
        val email = Stand.account()
        launch()
        type(email, 0); type("yanlis1", 1); click("GİRİŞ YAP")
        // The server's refusal text is shown, and the vm stays logged out.
        node("E-posta veya şifre hatalı."); assertEquals(false, vm.loggedIn)
        // Replaces the wrong password in field 1 instead of appending to it.
        ui.onAllNodes(hasSetTextAction())[1].performTextReplacement(Stand.PASS); click("GİRİŞ YAP")
        until { has("☰ S1") }
    }

    @Test fun theBottomBarSwitchesTabsAndTheMenuOpensEachEntry() {
        launch(Stand.account())
        node(vm.me!!.name)
        // Each tab is checked by a text only that tab shows.
        click("ŞEHİR DIŞI"); node("ORMAN • SV 1")
        click("ÇANTA"); node("ENVANTER")
        click("ŞEHİR", exact = true); node("DEMİRCİ")
        click("TOPLULUK"); node("ARKADAŞLAR")
        click("KAHRAMAN"); node(vm.me!!.name)
        // Each pair is a menu entry and a text its page must show. The page is left by its "◀
        // entry" button, and the menu is then closed with "✕ KAPAT".
        listOf("Ayarlar" to "Efektler", "Başarılar" to "UNVAN SEÇ", "Düşmanlar" to "MAĞARA", "Ganimet kataloğu" to "EŞYA KATALOĞU",
            "Günlük" to "GİRİŞ ÖDÜLÜ", "Hata / hile bildir" to "Kategori", "Sunucular" to "AKTİF OYUNCU").forEach { (entry, text) ->
            menu(entry); node(text); click("◀ $entry")
            click("✕ KAPAT")
        }
        // Done last, outside the loop, since it is not closed the way the other entries are.
        menu("Eğitim"); node("OYUNA HOŞ GELDİN")
    }

    @Test fun settingsSwitchToEnglishAndChangeTheMusicVolume() {
        launch(Stand.account())
        menu("Ayarlar")
        val vol = Sfx.musicVol
        // The first "−" lowers the music volume by 0.1, within 0.001 for float rounding.
        click("−", 0); assertEquals(vol - 0.1f, Sfx.musicVol, 0.001f)
        // After switching to English, the menu shows English entries.
        click("English"); click("◀ ")
        node("Report bug / cheat")
        // Switches back through the now-English menu; close also resets the language.
        click("Settings"); click("Türkçe")
    }

    @Test fun anAchievementReachedIsCelebratedAndClaimed() {
        val email = Stand.account()
        launch(email)
        // The level is raised on the server after login, so the achievements page finds it on its
        // own load.
        s.player(email).apply { ch = ch.copy(level = 2) }
        menu("Başarılar")
        node("BAŞARI KAZANILDI!"); click("Gelişim", exact = true)
        val gold = s.player(email).ch.gold
        click("ÖDÜLÜ AL", exact = true)
        // The achievement pays 50 gold on the server, and the page reports it.
        until { s.player(email).ch.gold == gold + 50 }
        node("Ödül alındı: +50 altın")
    }

    @Test fun reportAPlayerThenCreateACharacterOnAnotherWorld() {
        val email = Stand.account()
        launch(email)
        // Field 0 takes the reported nick, field 1 the description.
        menu("Hata / hile bildir"); click("Hile"); type("Kotu_Oyuncu", 0); type("Haritada ışınlanıyor, her gün.", 1); click("GÖNDER")
        node("Bildirimin gönderildi"); node("Bugünkü bildirim hakkını kullandın")
        // After one report, the button stays disabled, as the page's daily-limit text says.
        node("GÖNDER").assertIsNotEnabled()
        assertEquals("Haritada ışınlanıyor, her gün.", s.player(email).extra["reported"])
        // Goes back from the report page, opens the world list and presses the first "KARAKTER
        // OLUŞTUR".
        click("◀ "); click("Sunucular"); click("KARAKTER OLUŞTUR", 0)
        type("Yeni_Dunya"); click("OLUŞTUR VE GİR")
        until { has("☰ S2") }
        // The app has switched to world 2 with the new character, and the top bar reads "S2".
        assertEquals("Yeni_Dunya", vm.me!!.name); assertEquals(2, Net.world)
    }

    @Test fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        // Raising the minimum version as well makes the update required, which the "GÜNCELLEME
        // GEREKLİ" screen checks. The finally block restores both values for later tests.
        s.latestVersion = 143; s.minVersion = 143
        try {
            // Allows package installs, so the app hands the file on instead of asking for that
            // permission.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            launch(Stand.account())
            node("GÜNCELLEME GEREKLİ"); click("GÜNCELLE", exact = true)
            // Waits until the app has started an activity, which is the installer intent checked
            // below.
            until { shadowOf(app).peekNextStartedActivity() != null }
            val i = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, i.action); assertEquals("application/vnd.android.package-archive", i.type)
            assertEquals("com.alvotia.app.fileprovider", i.data!!.authority)
            // Exactly one .apk must be in the cache, 2048 bytes long; single throws if there are
            // none or several.
            assertEquals(2048L, app.cacheDir.walk().single { it.name.endsWith(".apk") }.length())
        } finally { s.latestVersion = com.alvotia.app.data.ALVOTIA_VERSION; s.minVersion = 0 }
    }

    @Test fun aTappedAfkNotificationOpensTheMapsTab() {
        val email = Stand.account()
        launch(email)
        // A 120 s budget started 130 s ago, so the session is already 10 s past its budget when
        // the check runs.
        s.player(email).apply { afk = AfkReport("afk-n", 1, "Orman", true, budgetSeconds = 120); afkStartMs = System.currentTimeMillis() - 130_000 }
        // Pauses the activity so the app is in the background when the check runs.
        act.pause()
        runBlocking { LocalNotify.check(app) }
        // single fails unless exactly one notification was posted.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Savaş bitti", n.extras.getString("android.title"))
        // Delivers the notification's own intent to the running activity, as a tap would, then
        // resumes it.
        act.newIntent(shadowOf(n.contentIntent).savedIntent).resume()
        // The maps tab is shown, and the vm's tab request has been consumed back to null.
        node("ORMAN • SV 1"); assertEquals(null, vm.tabRequest)
    }

    @Test fun logOutReturnsToTheLoginScreen() {
        launch(Stand.account())
        menu("ÇIKIŞ YAP")
        node("GİRİŞ YAP")
        // Logging out clears both the vm's state and the stored session.
        assertEquals(false, vm.loggedIn); assertEquals(false, runBlocking { Session.loggedIn(app) })
    }
}

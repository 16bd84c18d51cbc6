/*
 * Drives single game screens, each mounted alone in a bare ComponentActivity, against the test
 * game server, and checks both what the screen shows and what the server's player record holds
 * afterwards. Each test edits the player first, then calls show, which builds a logged-in GameVm
 * and waits until the screen's own loads and the vm's work have all landed. The helpers wait, pump
 * and click poll the main looper, so no step runs against a half-loaded screen. close tears down
 * every activity show built, so nothing one test started leaks into the next.
 */
package com.alvotia.app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performSemanticsAction
import com.alvotia.app.data.AdsInfo
import com.alvotia.app.data.AfkReport
import com.alvotia.app.data.ProfileInfo
import com.alvotia.app.ui.CharacterScreen
import com.alvotia.app.ui.MapsScreen
import com.alvotia.app.ui.ProfilePage
import com.alvotia.stub.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HeroTest {
    /**
     * The rule's dispatcher runs composition and effects on the main thread only, which is why
     * every wait below also idles the main looper.
     */
    @get:Rule val compose = Stand.composeRule()
    private val s = Stand.server
    /**
     * JUnit makes a new instance per test, so each test gets a fresh account.
     */
    private val email = Stand.account()
    /**
     * A getter, so each read fetches the server's current record for the account rather than a
     * copy taken once.
     */
    private val p: Player get() = s.player(email)
    /**
     * Set by show; a test that calls show twice (the profile test) continues with the second vm.
     */
    private lateinit var vm: GameVm
    /**
     * Every activity show built, kept so close can empty and destroy each one.
     */
    private val acts = mutableListOf<ActivityController<ComponentActivity>>()

    /** Shows [ui] once its own loads have landed: [paths], which it loads in its effects, and the vm's work. */
    private fun show(setup: Player.() -> Unit = {}, vararg paths: String, ui: @Composable () -> Unit) {
        // setup runs on the server's player before the vm exists, so the vm's first loads already
        // see the edited character. afkAt is read before the screen mounts, to tell a later AFK
        // fetch from an earlier one.
        p.setup(); vm = Stand.vm(email); val afkAt = vm.afkFetchedAt
        // The step builds and starts the activity; landed returns only once each listed path has
        // been answered again and the vm has settled.
        Stand.landed(compose, vm, *paths) { acts += Robolectric.buildActivity(ComponentActivity::class.java).also { it.setup().get().setContent { ui() } } }
        // The map's AFK poll goes on on the main looper after the server has answered; an older "no AFK" landing after
        // BAŞLAT closed the AFK panel. Its fetch time shows it has landed.
        if ("/api/afk" in paths) wait { vm.afkFetchedAt > afkAt }
    }
    /**
     * The map screen loads these three paths in its own effects, so show waits for all three, and
     * the AFK wait below also applies.
     */
    private fun maps(setup: Player.() -> Unit = {}) = show(setup, "/api/maps", "/api/afk", "/api/world-boss") { MapsScreen(vm) }
    // The screens are emptied before the activity goes, so what their effects write on leaving (the tutorial
    // targets of the map) is applied within the test and doesn't keep a later test's Compose from idling.
    @After fun close() { Stand.finish(); acts.forEach { it.get().setContent {}; compose.waitForIdle(); it.destroy() } }
    /**
     * Each poll idles the main looper before checking cond, because answers resume on it. After 10
     * s the failure carries the vm's message, busy flag and the screen's texts.
     */
    private fun wait(cond: () -> Boolean) = try { compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); cond() } }
        catch (e: Throwable) { throw AssertionError("message=${vm.message} busy=${vm.busy} screen=${Stand.texts(compose)}", e) }
    /**
     * Used while the clock's autoAdvance is off, when waitUntil cannot rely on Compose idling.
     * Each turn advances one frame and sleeps 5 ms, and the assert fails the test after 10 s.
     */
    private fun pump(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) { assertTrue(System.currentTimeMillis() < end); compose.mainClock.advanceTimeByFrame(); Thread.sleep(5) }
    }
    /**
     * Exact text match unless sub is true.
     */
    private fun nodes(t: String, sub: Boolean = false) = compose.onAllNodesWithText(t, substring = sub)
    private fun has(t: String, sub: Boolean = false) = nodes(t, sub).fetchSemanticsNodes().isNotEmpty()
    private fun click(t: String) {
        wait { has(t) && runCatching { nodes(t)[0].assertIsEnabled() }.isSuccess && Stand.settled(vm) } // a busy screen's buttons are off; its loads land first
        // performScrollTo fails for a node outside any scrollable container; that failure is
        // ignored and the click still happens.
        nodes(t)[0].apply { runCatching { performScrollTo() } }.performClick()
    }

    @Test fun heroShowsMeStatsAndEquippedItems() {
        show({
            // Each value here is chosen so that its formatted form is asserted below: critDmg 25
            // becomes "%25", dodgePct 4 becomes "+%4", and potsInBelt 2 with beltSlots 4 becomes
            // "2 / 4".
            ch = ch.copy(level = 7, health = 80, maxHealth = 120, heroPower = 345, critDmg = 25, dodgePct = 4, title = "Ejderavcı", potsInBelt = 2, beltSlots = 4)
            items[0] = items[0].copy(slot = "Weapon", level = 7, equipped = true)
        }) { CharacterScreen(vm) }
        wait { has("Seviye 7 • Ejderavcı") }
        listOf(p.name, "Can 80 / 120", "345", "%25", "+%4", "2 / 4").forEach { assertTrue(it, has(it)) }
        // This text must be absent for this character.
        assertFalse(has("Kritik direnci"))
        // Clicks the first node reading exactly "7"; the view that opens must show "KILIÇ",
        // matching the level-7 Weapon equipped above.
        click("7"); wait { has("KILIÇ") }
    }

    @Test fun profileTextAndPictureAreSavedAndShownAgain() {
        show({}, "/api/me/profile") { ProfilePage(vm) }
        // The emoji is clicked through its semantics action rather than a touch. A second node
        // with the same emoji appearing shows that the pick was applied.
        wait { has("🧛") }; nodes("🧛")[0].performSemanticsAction(SemanticsActions.OnClick); wait { nodes("🧛").fetchSemanticsNodes().size == 2 }
        compose.onNode(hasSetTextAction()).performTextInput("Ejder avcısıyım")
        click("KAYDET"); wait { vm.message == "Profil kaydedildi" }
        // What the server stored must equal this ProfileInfo, number included.
        assertEquals(ProfileInfo(3, "Ejder avcısıyım"), p.extra["profile"])
        // Tears down the first activity the way close does, then mounts the page again. show
        // builds a new vm, so the text must come back from the server, not from the old vm's
        // memory.
        acts.removeAt(0).apply { get().setContent {}; compose.waitForIdle(); destroy() }; show({}, "/api/me/profile") { ProfilePage(vm) }
        wait { vm.profileInfo != null && has("Ejder avcısıyım") }
    }

    @Test fun afkStartsRunsListsItsLogAndStops() {
        maps()
        // Loads the boss state and waits for its 👑 before any map click.
        vm.loadBoss(); wait { has("👑") }
        click("ORMAN • SV 1"); click("BAŞLAT")
        wait { has("ORMAN • AFK") }
        // The started session belongs to map 1, the "ORMAN • SV 1" entry clicked above.
        assertEquals(1, p.afk!!.mapId)
        // Moves the server's session start 180 000 ms (three minutes) earlier; the log asserted
        // below then holds three matching entries.
        p.afkStartMs -= 180_000
        click("📜 OLAY GÜNLÜĞÜ"); wait { has("Kurt ile kapıştın", true) }
        assertEquals(3, nodes("Kurt ile kapıştın", true).fetchSemanticsNodes().size)
        // The log panel is closed with ✕ before DURDUR is clicked, and the wait covers both the
        // vm's view and its work.
        click("✕"); click("DURDUR"); wait { vm.afk?.active == false && !vm.busy }
        // The server must drop the running session and keep it as lastAfk with the end reason
        // "Stopped".
        assertNull(p.afk); assertEquals("Stopped", p.lastAfk!!.endReason)
        assertFalse(has("ORMAN • AFK"))
    }

    @Test fun aRefusedAfkStartShowsTheServerText() {
        // With no AFK seconds left, the server refuses the start, and its text becomes the vm's
        // message.
        maps { ch = ch.copy(afkSecondsLeft = 0) }
        click("ORMAN • SV 1"); click("BAŞLAT")
        wait { vm.message == "AFK süren kalmadı." }
        assertNull(p.afk); assertFalse(has("ORMAN • AFK"))
    }

    @Test fun scoutOnceWhileBusyThenWorldBossAttackTableAndReplay() {
        maps()
        click("ORMAN • SV 1"); wait { has("BOSS KEŞFİ") }
        // Both clicks run while this thread holds the server object's monitor. The second click
        // comes only after the vm has turned busy from the first.
        synchronized(s) {
            nodes("BOSS KEŞFİ")[0].performScrollTo().performClick(); wait { vm.busy }
            nodes("BOSS KEŞFİ")[0].performClick()
        }
        // Only one scout may be charged: the gold check below expects 500 − 30 = 470. The same
        // account starts with 500, as the mining test's 500 + 10 = 510 shows.
        wait { vm.message == "Orman keşfedildi." && !vm.busy }
        assertEquals(470L, p.ch.gold)
        click("✕"); click("SALDIR"); wait { has("Tur 0") }
        click("SONUCA ATLA"); wait { has("Süre doldu") }
        click("BAŞTAN OYNAT"); wait { has("Tur 0") }
        // Closing the replay must clear the vm's raid state before the ranking is opened.
        click("✕"); wait { vm.bossRaid == null }
        // The ranking row for this player, at level 1.
        click("SIRALAMA"); wait { has("▶ ${p.name}  Sv 1") }
        assertTrue(has("1.000"))
    }

    @Test fun manualMineBreaksANodeByHoldingAndShowsTheYield() {
        maps()
        click("MADENLER"); wait { has("BAKIR OCAĞI") }
        compose.mainClock.autoAdvance = false // the hold loop asks for a frame on every frame: Compose never idles
        click("⛏ ELLE KAZI"); pump { has("kırma süresi", true) }
        // The region between the break-time text and the session-yield header bounds where the
        // press lands.
        val top = nodes("kırma süresi", true)[0].fetchSemanticsNode().boundsInRoot.bottom
        val bottom = nodes("KAZANDIKLARIN (bu oturum)")[0].fetchSemanticsNode().boundsInRoot.top
        // Presses at 45% of the way down that region, horizontally centred. For top 100 and bottom
        // 300, that is y = 190.
        compose.onRoot().performTouchInput { down(Offset(width / 2f, top + (bottom - top) * 0.45f)) }
        // Holds the press for 4.5 s of virtual time, then pumps frames until the yield text
        // appears.
        compose.mainClock.advanceTimeBy(4_500)
        pump { has("10 altın") }
        compose.onRoot().performTouchInput { up() }
        // Closing the mine view makes the vm post a summary message; frames are pumped until it
        // arrives, and only then is autoAdvance restored.
        nodes("KAPAT")[0].performClick(); pump { vm.message != null }
        compose.mainClock.autoAdvance = true
        assertTrue(vm.message!!, vm.message!!.startsWith("Elle kazı: +10 altın, +1 "))
        // Gold went from 500 to 510, and one metal was added, matching the message's "+10 altın,
        // +1".
        assertEquals(1, p.ch.materials.metal); assertEquals(510L, p.ch.gold)
    }

    @Test fun anAdWatchedToItsEndPaysTheReward() {
        // A running session with a 3600 s budget, started now, so the "+30 dk" option has a
        // session to extend.
        maps { afk = AfkReport("afk1", 1, "Orman", true, budgetSeconds = 3600); afkStartMs = System.currentTimeMillis(); ch = ch.copy(tutStage = -1) }
        val before = p.ch.afkSecondsLeft
        click("+30 dk"); click("📺 2 REKLAM İZLE  (bugün 10 hakkın var)")
        // Each ad counts down "15 sn". Advancing 16 000 ms passes it with a second to spare, and
        // the second ad gets the same.
        wait { has("15 sn") }; compose.mainClock.advanceTimeBy(16_000)
        wait { has("REKLAM 2/2") && has("15 sn") }; compose.mainClock.advanceTimeBy(16_000)
        wait { vm.message == "AFK Uzatma alındı." }
        // The two ads add 3600 seconds to the account's AFK allowance.
        assertEquals(before + 3600, p.ch.afkSecondsLeft)
        // Ads are counted on adsToday and no newspapers are spent.
        assertEquals(2, vm.ads!!.adsToday); assertEquals(0, vm.ads!!.tgTotal)
    }

    @Test fun minusThirtyMinutesPaidWithStoneNewspapersMovesTheAfkOn() {
        // Gives the account a balance of 2 newspapers, which the button label shows as "bakiye 2".
        maps { ch = ch.copy(tutStage = -1); extra["ads"] = AdsInfo(tgTotal = 2) }
        click("ORMAN • SV 1"); click("BAŞLAT"); wait { has("ORMAN • AFK") }
        click("−30 dk"); click("📰 2 TAŞ GAZETE  (bakiye 2)")
        wait { has("−30 dk ✓") && !vm.busy }
        // Skipping 30 minutes leaves at most 1800 s in the session, and the newspaper balance goes
        // from 2 to 0.
        assertTrue(vm.afk!!.session!!.secondsLeft <= 1800); assertEquals(0, (p.extra["ads"] as AdsInfo).tgTotal)
        click("DURDUR"); wait { vm.afk?.active == false && !vm.busy }
        // After the skip, the stopped session reports 30 wins.
        assertEquals(30, p.lastAfk!!.wins)
    }

    @Test fun anExtraWorldBossEntryLetsTheHeroAttackAgainThisWeek() {
        maps { extra["ads"] = AdsInfo(tgTotal = 2) }
        // One attack spends the week's entry, so the boss must report canEnter false before the
        // extra entry is bought.
        click("SALDIR"); wait { vm.bossRaid != null }; click("✕"); wait { vm.worldBoss?.canEnter == false }
        click("EKSTRA GİRİŞ (haftada 2)"); click("📰 2 TAŞ GAZETE  (bakiye 2)")
        // After paying 2 newspapers, entry is open again, and the server marks the extra as used.
        wait { vm.worldBoss?.canEnter == true && !vm.busy }
        assertTrue((p.extra["ads"] as AdsInfo).bossExtraUsed)
        // A second attack raises this week's entries to 2.
        click("SALDIR"); wait { vm.worldBoss?.myEntries == 2 }
    }
}

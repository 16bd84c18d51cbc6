/*
 * Drives the clan section end to end under Robolectric. Each test makes a fresh account on the
 * shared stub server and renders ClanPage (or ClanRankingList) in a scrolling column. It then
 * clicks and types through the Compose semantics tree, checking both the GameVm's state and the
 * server's clan records. page() must run first, because it sets email and vm, which p, landed and
 * click read. founder, join and clan read or change the server's clan list directly to stage other
 * players. Every wait goes through until, which drains the main looper before each check so that
 * posted work runs before the condition is read.
 */
package com.alvotia.app

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import android.os.Looper
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.ClanRequestRow
import com.alvotia.app.ui.ClanPage
import com.alvotia.app.ui.ClanRankingList
import com.alvotia.app.ui.can
import com.alvotia.app.ui.loadClanBossQuiet
import com.alvotia.app.ui.loadClanQuiet
import com.alvotia.app.ui.loadClanRankingQuiet
import com.alvotia.stub.ClanRoutes
import com.alvotia.stub.Player
import com.alvotia.stub.act
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The screen size is fixed by qualifier, so the layout, and what performScrollTo has to reach, is
 * the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h2400dp")
class ClanTest {
    @get:Rule val ui = Stand.composeRule()
    @After fun finish() = Stand.finish()
    /**
     * Every test shares the one stub server held by Stand, so each test makes its own accounts and
     * uses a clan name unique to this instance.
     */
    private val s = Stand.server
    private lateinit var email: String
    /**
     * Read fresh on every access, so it always reflects the server's current Player for email.
     * Since email is lateinit, it throws if used before page() sets email.
     */
    private val p: Player get() = s.player(email)
    /**
     * The last nine digits of the nanosecond clock, e.g. Klan123456789, keep clan names apart in
     * the server's shared list. clan() looks up by name with first, so a clash would pick the
     * wrong clan.
     */
    private val name = "Klan" + System.nanoTime().toString().takeLast(9)

    /**
     * Sends a POST to the stub server as the given account, bypassing the UI. It stages the other
     * side of an interaction, such as a leader answering or a rival accepting.
     */
    private fun act(who: String, path: String, body: String = "{}") = s.act(who, "POST", path, body)
    /**
     * Lifts the account to level 10 with 50 000 gold so it can pay for paid clan actions. The
     * create test relies on this, since the 20 000 price leaves exactly 30 000.
     */
    private fun rich(who: String) = s.player(who).run { ch = ch.copy(level = 10, gold = 50_000) }
    /** A new account that founds clan [n]; returns its e-mail. */
    private fun founder(n: String = name) = Stand.account().also { rich(it); act(it, "/api/clan/create", """{"name":"$n","iconId":2}""") }
    /**
     * The clan list sits in the server's untyped extra map, hence the unchecked cast. first throws
     * NoSuchElementException if no clan has the name, so call this only after the create request
     * has gone through.
     */
    @Suppress("UNCHECKED_CAST")
    private fun clan(n: String = name) = (s.extra["clans"] as List<ClanRoutes.Clan>).first { it.name == n }
    /**
     * Adds the player straight to the member list as a Member with no permission bits (the 0),
     * skipping the application flow entirely.
     */
    private fun join(who: String, n: String = name) { clan(n).members += ClanRoutes.Member(s.player(who), "Member", 0) }

    /** The player's clan section, hosted in a scrolling column as the community hub hosts it. */
    /** [load] runs before the screen shows: a screen's own first load in a LaunchedEffect comes back on an IO thread under
     *  the test clock and must find nothing left to change there. */
    private fun page(setup: () -> Unit = {}, load: suspend GameVm.() -> Unit = {}, content: @Composable (GameVm) -> Unit = { ClanPage(it) }): GameVm {
        // email must be set before setup runs, because setup blocks read p. rich runs first so
        // that a setup which creates a clan can pay for it.
        email = Stand.account(); rich(email); setup()
        // The vm is built after setup, so its first load already sees the staged server state.
        // load then runs on the test thread under runBlocking.
        vm = Stand.vm(email); runBlocking { vm.load() }
        // Setting the content inside landed makes the test wait for the screen's own /api/clan
        // load and for the vm's work before any interaction.
        landed("/api/clan") {
            // A bare ComponentActivity, created and resumed by setup(), hosts the content, so no
            // app navigation is involved.
            Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
                .setContent { Column(Modifier.verticalScroll(rememberScrollState())) { content(vm) } }
        }
        return vm
    }
    /**
     * Set by page(). landed and click read it, so they must not run before page().
     */
    private lateinit var vm: GameVm
    /** Does [step] and waits until what it opened has loaded: [paths], which the screen loads in its effects, and the vm's work. */
    private fun landed(vararg paths: String, step: () -> Unit) = Stand.landed(ui, vm, *paths, step = step)
    private fun nodes(m: SemanticsMatcher) = ui.onAllNodes(m)
    /**
     * For i of zero or more, this waits until at least i+1 nodes match. Matching is by substring
     * unless exact is set, and popup limits matches to nodes inside a dialog.
     */
    private fun node(t: String, i: Int = 0, exact: Boolean = false, popup: Boolean = false): SemanticsNodeInteraction {
        val m = (if (exact) hasText(t) else hasText(t, substring = true)).let { if (popup) it and hasAnyAncestor(isDialog()) else it }
        until { nodes(m).fetchSemanticsNodes().size > i }
        // The index is worked out after the wait, and a negative i counts back from the end. With
        // three matches, -1 picks index 2, so a dialog's button wins over the same label behind
        // it.
        return nodes(m)[if (i < 0) nodes(m).fetchSemanticsNodes().size + i else i]
    }
    /**
     * Scrolling is tried but its failure is ignored, so a node with no scrollable ancestor, such
     * as a dialog button, is still clicked. waitForIdle afterwards lets the click's recomposition
     * finish before the next step.
     */
    private fun click(t: String, i: Int = 0, exact: Boolean = false, popup: Boolean = false) {
        val n = node(t, i, exact, popup); until { runCatching { n.assertIsEnabled() }.isSuccess && Stand.settled(vm) } // a busy screen's buttons are off; its loads land first
        n.apply { runCatching { performScrollTo() } }.performClick(); ui.waitForIdle()
    }
    /** Lets the screen's 20 s poll come round. */
    private fun poll() { ui.mainClock.advanceTimeBy(21_000); ui.waitForIdle() }
    /**
     * Types into the i-th editable node in the order onAllNodes returns them, optionally counting
     * only nodes inside a dialog.
     */
    private fun type(text: String, i: Int = 0, inPopup: Boolean = false) {
        val m = if (inPopup) hasSetTextAction() and hasAnyAncestor(isDialog()) else hasSetTextAction()
        until { nodes(m).fetchSemanticsNodes().size > i }; nodes(m)[i].performTextInput(text)
    }
    /**
     * Each check first drains the main looper through Robolectric's shadow, so callbacks posted to
     * the main thread run between checks. The wait throws after 10 000 ms.
     */
    private fun until(c: () -> Boolean) = ui.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); c() }

    @Test fun createAClanSeeItEditItsTextAndDisbandIt() {
        val vm = page()
        // "KUR (20.000" matches the create button by prefix, because its label carries the price.
        // Picking 🦅 is checked below as icon 1 on the server.
        click("KLAN KUR"); type(name, inPopup = true); click("🦅"); click("KUR (20.000")
        until { vm.clan != null }; node(name)
        // 50 000 from rich minus the 20 000 founding price leaves 30 000.
        assertEquals(1, clan().icon); assertEquals(30_000L, p.ch.gold)
        click("BİLGİYİ DÜZENLE"); type("Her gün savaş", 0, inPopup = true); click("KAYDET")
        // The server's desc is awaited before looking for the text, so the check does not race the
        // save.
        until { clan().desc == "Her gün savaş" }; node("Her gün savaş")
        click("KLANI DAĞIT"); click("DAĞIT", exact = true, popup = true)
        // Disbanding leaves the vm's myClan with a null clan and brings the create button back.
        until { vm.myClan?.clan == null }; node("KLAN KUR")
    }

    @Test fun findAClanApplyTheLeaderAcceptsThenLeaveIt() {
        // The leader founds the clan first, so the search below finds exactly this test's uniquely
        // named clan.
        val l = founder()
        val vm = page()
        // The search field only exists once the vm's clanSearch has loaded, so the test waits for
        // it before typing.
        until { vm.clanSearch != null }; type(name); click("ARA", exact = true); until { vm.clanSearch?.size == 1 }; click("BAŞVUR", exact = true)
        until { vm.myClan!!.myApplications.size == 1 }; node("(1/5)")
        // The leader accepts over the API, using the application id the vm holds, not through the
        // UI.
        act(l, "/api/clan/application/answer", """{"requestId":${vm.myClan!!.myApplications[0].id},"accept":true}""")
        // The player's screen learns of the acceptance only on its next poll.
        poll(); until { vm.clan?.info?.name == name }
        click("KLANDAN AYRIL"); click("AYRIL", exact = true, popup = true)
        until { vm.myClan?.clan == null }
        // After the player leaves, only the founder remains.
        assertEquals(1, clan().members.size)
    }

    @Test fun anInvitedPlayerJoins() {
        val l = founder()
        // The invite is sent in setup, after email exists but before the vm loads, so it is
        // already there on first render.
        val vm = page(setup = { act(l, "/api/clan/invite", """{"characterId":"${p.id}"}""") })
        click("KATIL"); until { vm.clan?.info?.name == name }
        // Compared by identity: the member must be the very Player object the server holds.
        assertTrue(clan().members.any { it.p === p })
    }

    @Test fun theLeaderInvitesARanksAndKicksMembersAndHandsLeadershipOver() {
        val m1 = Stand.account(); val m2 = Stand.account(); val q = Stand.account()
        // The test player creates the clan, so it is Leader, and m1 and m2 then join directly. So
        // m1 is members[1] on the server and the first YÖNET button on screen.
        val vm = page(setup = { act(email, "/api/clan/create", """{"name":"$name"}"""); join(m1); join(m2) })
        click("Üyeler")
        // The wait needs both the three-member list in the vm and a request for q on the server,
        // so the invite has really been stored.
        type(s.player(q).name); click("ARA", exact = true); click("DAVET ET", exact = true); until { vm.myClan!!.clan!!.members.size == 3 && reqs().any { it.playerId == s.player(q).id } }
        // q accepts the invitation by its request id, straight on the server.
        act(q, "/api/clan/invite/accept", """{"requestId":${reqId(q)}}""")
        assertTrue(clan().members.any { it.p === s.player(q) })
        // m1 is made Officer with the Üye atma right ticked. The server is then expected to hold
        // perms 2 for that member.
        click("YÖNET", 0); click("Subay"); click("Üye atma"); click("YETKİLERİ KAYDET")
        until { clan().members[1].role == "Officer" && clan().members[1].perms == 2 }
        // With q added, YÖNET 1 belongs to m2, who is kicked and confirmed through the dialog's
        // exact AT.
        click("YÖNET", 1); click("KLANDAN AT"); click("AT", exact = true, popup = true)
        until { clan().members.none { it.p === s.player(m2) } }
        // Leadership goes to m1, the first managed member.
        click("YÖNET", 0); click("LİDERLİĞİ DEVRET"); click("DEVRET", exact = true, popup = true)
        until { clan().members.first { it.role == "Leader" }.p === s.player(m1) }
    }

    /**
     * Invitation and application rows share this untyped list in the server's extra map.
     */
    @Suppress("UNCHECKED_CAST")
    private fun reqs() = s.extra["clanReqs"] as List<ClanRequestRow>
    /**
     * Throws if the player has no row yet.
     */
    private fun reqId(who: String) = reqs().first { it.playerId == s.player(who).id }.id

    @Test fun donateUpgradeTheHomePutAnItemInTheDepotAndGiveItToAMember() {
        val m = Stand.account()
        // The item is added before the vm loads, so the depot picker lists Balta. The clan starts
        // with the single member m joined directly.
        page(setup = { p.items += p.newItem("Weapon", "Balta"); act(email, "/api/clan/create", """{"name":"$name"}"""); join(m) })
        // The clan is expected to hold exactly 15 000 after the donation. The upgrade runs after
        // it has landed and must raise home to 2.
        type("15000"); click("BAĞIŞLA"); until { clan().gold == 15_000L }
        click("Ana ev"); click("YÜKSELT"); until { clan().home == 2 }
        click("Depo"); click("EŞYA BIRAK"); click("Balta"); click("DEPOYA BIRAK (")
        until { clan().depot.size == 1 }
        // The member is picked by a label that starts with the name and a dash. The free give must
        // move Balta from the depot into m's inventory.
        click("ÜYEYE VER"); click(s.player(m).name + " —"); click("VER (ücretsiz)")
        until { s.player(m).items.any { it.name == "Balta" } }
        assertTrue(clan().depot.isEmpty())
    }

    @Test fun kitchenCraftsADishClaimsItAndEatsOneForOwnGold() {
        // The clan gets 5 000 gold straight on the server. The steps below are expected to leave
        // it at 4 700.
        val vm = page(setup = { act(email, "/api/clan/create", """{"name":"$name"}"""); clan().gold = 5_000 })
        // landed waits for the kitchen's /api/clan/kitchen load before crafting. buffs[0] is the
        // first dish, whose kitchen count must read 1 after one craft.
        landed("/api/clan/kitchen") { click("Mutfak") }; click("ÜRET ×1"); until { vm.kitchen?.buffs?.get(0)?.kitchen == 1 }
        click("DEPOYA AT"); until { vm.kitchen?.buffs?.get(0)?.depot == 1 }
        // After claiming and eating, canClaimToday turns false for that dish.
        click("AL VE YE"); until { vm.kitchen?.buffs?.get(0)?.canClaimToday == false }
        val gold = p.ch.gold
        click("KENDİ PARAMLA YE"); click("YE", exact = true, popup = true)
        // Eating at the player's own cost takes 500 from the player's gold. kDepot[1] must then
        // hold 0.
        until { p.ch.gold == gold - 500 }
        assertEquals(4_700L, clan().gold); assertEquals(0, clan().kDepot[1])
    }

    @Test fun clanChatSendsAMessageAndShowsIt() {
        val vm = page(setup = { act(email, "/api/clan/create", """{"name":"$name"}""") })
        // landed waits for the tab's /api/chat/clan load before the message is typed.
        landed("/api/chat/clan") { click("Sohbet") }; type("Selam klan!"); click("GÖNDER")
        until { vm.clanChat.isNotEmpty() }; node("Selam klan!")
        // single() also checks that the server's clan chat holds exactly one message.
        assertEquals("Selam klan!", clan().chat.single().text)
    }

    @Test fun clanWarChallengeAcceptedThenOpenedAndReplayed() {
        // The rival clan gets its own founder and a name built from this test's, so searches stay
        // unique.
        val other = name + "B"; val b = founder(other)
        val vm = page(setup = { act(email, "/api/clan/create", """{"name":"$name"}""") })
        landed("/api/clan/wars") { click("Savaş") }; click("MEYDAN OKU")
        // -1 takes the last matching node in the dialog, because the typed search text also
        // matches the name.
        until { vm.clanSearch != null }; type(other, inPopup = true); click("ARA", exact = true); click(other, -1, popup = true)
        click("KADROYU SEÇ"); click(p.name, popup = true); click("KADROYU ONAYLA")
        // The confirm button shares its label with the button that opened the dialog, so it is the
        // last exact match inside the dialog.
        click("MEYDAN OKU", -1, exact = true, popup = true)
        until { vm.clanWars?.outgoing?.size == 1 }
        // The rival leader accepts over the API, naming itself as the only fighter.
        act(b, "/api/clan/war/accept", """{"warId":"${vm.clanWars!!.outgoing[0].id}","fighters":["${s.player(b).id}"]}""")
        // Switching to Genel and back to Savaş reopens the war tab, where the finished war's ZAFER
        // entry is clicked.
        click("Genel"); click("Savaş"); click("ZAFER")
        until { vm.warDetail != null }; click("SONUCA ATLA"); node("🏆 ZAFER!")
        // The won war is expected to leave this clan with 10 points.
        assertEquals(10, clan().points)
    }

    @Test fun clanBossIsAttackedAndARaidReplayed() {
        // The boss is loaded through the load hook, so it is present from the first render.
        val vm = page(setup = { act(email, "/api/clan/create", """{"name":"$name"}""") }, load = { loadClanBossQuiet() })
        // The attack button's label starts with "SALDIR (", and the dialog's confirm is the last
        // exact SALDIR inside it.
        landed("/api/clan/boss") { click("Boss") }; click("SALDIR ("); click(p.name, popup = true); click("SALDIR", -1, exact = true, popup = true)
        until { vm.bossRaid != null }; node("TAŞ DEV", popup = true)
        // One attack by this player must leave the boss at exactly 90.0, since the delta is 0.0.
        assertEquals(90.0, clan().bossHp, 0.0)
        // Closing the raid dialog clears bossRaid. The replay must then load the first stored raid
        // by its id.
        click("✕", -1, popup = true); until { vm.bossRaid == null }
        click("Tekrarı izle"); until { vm.bossRaid?.id == clan().raids[0].id }
    }

    @Test fun theClanRankingListsClansByPoints() {
        // Points of 500 000 and 400 000 are set straight on the server. They are large enough to
        // put these two clans first and second in a ranking shared with other tests' clans.
        val a = name + "A"; val b = name + "B"; founder(a); founder(b); clan(a).points = 500_000; clan(b).points = 400_000
        // Only ClanRankingList is rendered, with the ranking and the player's clan loaded
        // beforehand.
        val vm = page(load = { loadClanRankingQuiet(); loadClanQuiet() }, content = { ClanRankingList(it) })
        node(a); node(b)
        assertEquals(listOf(a, b), vm.clanRanking!!.take(2).map { it.name })
    }

    @Test fun aMemberWithoutRightsSeesNoManageButtonsAndARefusalShowsTheServerText() {
        val l = founder()
        // The player joins as a plain member with no permission bits and only 150 gold, too little
        // for the 1000 donation below.
        val vm = page(setup = { join(email); p.ch = p.ch.copy(gold = 150) })
        click("Üyeler"); node(s.player(l).name)
        // Counted without waiting, but only after the member list shows the leader's name, so the
        // buttons have had the chance to appear.
        assertEquals(0, nodes(hasText("YÖNET")).fetchSemanticsNodes().size)
        assertEquals(0, nodes(hasText("DAVET ET")).fetchSemanticsNodes().size)
        click("Ana ev"); node("YÜKSELT").assertIsNotEnabled()
        click("Genel"); type("1000"); click("BAĞIŞLA"); until { vm.message != null }
        // The server's refusal text reaches vm.message, and the clan's gold stays at 0.
        assertEquals("Yeterli altının yok.", vm.message); assertEquals(0L, clan().gold)
    }

    /**
     * can grants any bit to a Leader whatever myPerms holds. For other roles it tests the bit:
     * perms 2 or 8 = 10 allows 8 but not 4.
     */
    @Test fun leaderHasEveryRightOthersOnlyTheirBits() {
        assertTrue(ClanDetail(myRole = "Leader", myPerms = 0).can(128))
        assertTrue(ClanDetail(myRole = "Officer", myPerms = 2 or 8).can(8))
        assertFalse(ClanDetail(myRole = "Officer", myPerms = 2 or 8).can(4))
    }
}

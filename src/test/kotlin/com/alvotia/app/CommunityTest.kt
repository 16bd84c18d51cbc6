/*
 * Exercises the community hub end to end. Each test makes a fresh account and hosts CommunityHub
 * in FitContent inside a bare activity, then opens one card. It works friends, chat, rankings and
 * profiles through the UI, while staging the other players' side with direct requests to the
 * shared stub server. hub() must run first, since it sets email, vm and shown. The helpers then
 * find nodes by text, wait with a looper-draining until, and click only once the vm has settled.
 */
package com.alvotia.app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.alvotia.app.data.ArenaInfo
import com.alvotia.app.ui.CommunityHub
import com.alvotia.app.ui.FitContent
import com.alvotia.stub.ClanRoutes
import com.alvotia.stub.Player
import com.alvotia.stub.act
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
@Config(qualifiers = "w420dp-h2400dp")
class CommunityTest {
    @get:Rule val ui = Stand.composeRule()
    private val s = Stand.server
    private lateinit var email: String
    private val p: Player get() = s.player(email)
    /**
     * Holds the hosting activity so close() can tear it down. It stays null if hub() never ran.
     */
    private var shown: ActivityController<ComponentActivity>? = null
    /**
     * Empty content is set and the UI idled before destroy, so the hub's composition is gone
     * before the activity.
     */
    @After fun close() { Stand.finish(); shown?.run { get().setContent {}; ui.waitForIdle(); destroy() } }
    private fun name(e: String) = s.player(e).name
    /**
     * POSTs as another account, staging what that player's own client would send.
     */
    private fun post(who: String, path: String, body: String = "{}") = s.act(who, "POST", path, body)

    /** A fresh player's community hub, hosted in FitContent as the game hosts its tab content, opened on [card]. */
    private fun hub(card: String, vararg paths: String, setup: Player.() -> Unit = {}): GameVm {
        // p.setup runs with the new Player as receiver before the vm exists. So the vm's first
        // load already sees the staged requests, blocks or chat messages.
        email = Stand.account(); p.setup(); vm = Stand.vm(email)
        shown = Robolectric.buildActivity(ComponentActivity::class.java).setup()
            .also { it.get().setContent { Box(Modifier.fillMaxSize()) { FitContent { CommunityHub(vm) } } } }
        // The card is opened inside landed, so given loads such as /api/chat/world have arrived
        // before the test continues.
        landed(*paths) { click(card, exact = true) }; return vm
    }
    private lateinit var vm: GameVm
    /** Does [step] and waits until what it opened has loaded: [paths], which the screen loads in its effects, and the vm's work. */
    private fun landed(vararg paths: String, step: () -> Unit) = Stand.landed(ui, vm, *paths, step = step)
    /**
     * Matches by substring unless exact is set. For i of zero or more it waits for i+1 matches.
     * For a negative i it waits for one match and counts back from the end, so -1 is the last.
     */
    private fun node(t: String, i: Int = 0, exact: Boolean = false, popup: Boolean = false): SemanticsNodeInteraction {
        val m = hasText(t, substring = !exact).let { if (popup) it and hasAnyAncestor(isDialog()) else it }
        until { ui.onAllNodes(m).fetchSemanticsNodes().size > maxOf(i, 0) }
        return ui.onAllNodes(m).run { get(if (i < 0) fetchSemanticsNodes().size + i else i) }
    }
    private fun click(t: String, i: Int = 0, exact: Boolean = false, popup: Boolean = false) {
        val n = node(t, i, exact, popup); until { runCatching { n.assertIsEnabled() }.isSuccess && Stand.settled(vm) } // a busy screen's buttons are off; its loads land first
        n.apply { runCatching { performScrollTo() } }.performClick(); ui.waitForIdle()
    }
    /**
     * Always types into the first editable node, so the field a test means must be the first one
     * on screen.
     */
    private fun type(text: String) { until { ui.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }; ui.onAllNodes(hasSetTextAction())[0].performTextInput(text) }
    private fun until(c: () -> Boolean) = ui.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); c() }
    /** Lets the screens' 20 s polls come round. */
    private fun poll() { ui.mainClock.advanceTimeBy(21_000); ui.waitForIdle() }
    /**
     * Compares top edges in root coordinates, unclipped, so the drawn order is checked even for
     * rows outside the visible area.
     */
    private fun above(a: String, b: String) =
        assertTrue(node(a, exact = true).getUnclippedBoundsInRoot().top < node(b, exact = true).getUnclippedBoundsInRoot().top)

    @Test fun findAPlayerAskThemTheyAcceptThenRemoveThem() {
        val o = Stand.account(); val vm = hub("ARKADAŞLAR")
        // Waits until the search returns exactly the other player and no one else.
        type(name(o)); click("ARA", exact = true); until { vm.searchResults?.map { it.name } == listOf(name(o)) }
        // -1 takes the result row rather than the search field holding the same text.
        click(name(o), -1); click("ARKADAŞ EKLE", popup = true); until { vm.profile?.relation == "sent" }
        // o accepts on the server, using the friendship id from the opened profile, and then the
        // profile dialog is closed.
        post(o, "/api/friends/${vm.profile!!.friendshipId}/accept"); click("✕", -1, popup = true)
        // The hub sees the acceptance only after a poll, and the header then counts 1 of 50.
        poll(); node("ARKADAŞLAR (1/50)"); assertEquals(name(o), vm.friends!!.friends.single().name)
        click("Sil", exact = true); node("ARKADAŞLAR (0/50)")
        assertEquals("Arkadaşlıktan çıkarıldı", vm.message)
    }

    @Test fun twoRequestsCountOneIsDeclinedTheOtherBlockedAndUnblocked() {
        val q = Stand.account(); val r = Stand.account()
        // Both requests arrive during setup, where id is this player's because the lambda's
        // receiver is the new Player. So the first load already counts two.
        val vm = hub("ARKADAŞLAR") { listOf(q, r).forEach { post(it, "/api/friends/request", """{"playerId":"$id"}""") } }
        assertEquals(2, vm.me!!.friendRequests); node("GELEN İSTEKLER (2)")
        // Declining the first incoming request leaves only r's.
        click("Reddet", exact = true); until { vm.friends?.incoming?.map { it.name } == listOf(name(r)) }
        // The first ENGELLE opens a confirmation, whose own ENGELLE is the last exact match in the
        // dialog.
        click(name(r)); click("ENGELLE", exact = true, popup = true); click("ENGELLE", -1, exact = true, popup = true)
        // Blocking r also drops r's pending request from incoming.
        until { vm.profile?.blocked == true && vm.friends?.incoming?.isEmpty() == true }
        click("ENGELİ KALDIR", popup = true); until { vm.profile?.blocked == false && vm.message == "Engel kaldırıldı" }
    }

    @Test fun worldChatThenADirectMessageWithAFriendAndItsUnreadCount() {
        val o = Stand.account()
        val vm = hub("SOHBET", "/api/chat/world") {
            // Level 3 is set, and o befriends and messages this player, all before the vm's first
            // load.
            ch = ch.copy(level = 3); post(o, "/api/friends/request", """{"playerId":"$id"}"""); post(email, "/api/friends/${name(o)}/accept")
            post(o, "/api/chat/dm/$id", """{"text":"Merhaba!"}""")
        }
        assertEquals(1, vm.me!!.unreadDm) // the chat card's dot
        type("Selam dünya"); click("GÖNDER"); until { vm.worldChat.any { it.text == "Selam dünya" && it.mine } }; node("Selam dünya")
        // The exact "1" is the conversation's unread badge. Opening the conversation waits for
        // that DM's load.
        click("Özel mesaj"); node("1", exact = true); landed("/api/chat/dm/${s.player(o).id}") { click(name(o), exact = true) }
        node("Merhaba!"); type("Nasılsın?"); click("GÖNDER"); until { vm.dmChat.any { it.text == "Nasılsın?" } }
        // o's own GET of the conversation must contain the reply, so it reached the server.
        assertTrue("Nasılsın?" in s.act(o, "GET", "/api/chat/dm/${p.id}"))
        // Opening the conversation clears the unread count, which shows once me is reloaded.
        vm.refreshMeQuiet(); until { vm.me!!.unreadDm == 0 }
    }

    @Test fun rankingsListPlayersArenaAndClansInTheStandInsOrder() {
        val a = Stand.account(); val b = Stand.account(); val clan = "Sıra" + System.nanoTime().toString().takeLast(8)
        // Power and rating above 9 000 000 and 900 000 put a and b above other accounts on the
        // shared server. a leads by power, b by arena rating.
        s.player(a).run { ch = ch.copy(power = 9_000_002, level = 10, gold = 50_000); extra["arena"] = ArenaInfo(rating = 900_001) }
        s.player(b).run { ch = ch.copy(power = 9_000_001); extra["arena"] = ArenaInfo(rating = 900_002) }
        post(a, "/api/clan/create", """{"name":"$clan"}""")
        // The clan's points are set straight on the server, high enough to put it first among the
        // shared clans.
        @Suppress("UNCHECKED_CAST") (s.extra["clans"] as List<ClanRoutes.Clan>).first { it.name == clan }.points = 9_000_000
        val vm = hub("SIRALAMA")
        // above checks the order on screen, and the next line checks the vm's order.
        until { vm.ranking?.tab == "power" }; above(name(a), name(b))
        assertEquals(listOf(name(a), name(b)), vm.ranking!!.rows.take(2).map { it.name })
        click("Arena", exact = true); until { vm.ranking?.tab == "arena" }; above(name(b), name(a))
        click("Klanlar", exact = true); node(clan); assertEquals(clan, vm.clanRanking!![0].name)
    }

    @Test fun aPlayersProfileShowsTheirDollAndStats() {
        val o = Stand.account()
        // o's items are all equipped at level 7, and its stats are set to values that show as 345,
        // 77 and %12.
        s.player(o).run { ch = ch.copy(level = 7, maxHealth = 345, defense = 77, crit = 12); items.replaceAll { it.copy(level = 7, equipped = true) } }
        // The world chat message gives o a clickable name in the chat list.
        post(o, "/api/chat/world", """{"text":"Bana bak"}""")
        val vm = hub("SOHBET"); click(name(o), exact = true); until { vm.profile?.name == name(o) }
        listOf("345", "77", "%12").forEach { node(it, exact = true, popup = true) }
        assertEquals(3, ui.onAllNodes(hasText("7") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().size) // weapon, helmet and necklace
        // The first level 7 slot, when clicked, must show the helmet at level 7.
        click("7", exact = true, popup = true); node("KASK • SEVİYE 7", popup = true)
    }

    @Test fun emptyInputIsNotSentARefusalShowsItsTextAndAFailingPollDoesNotCrash() {
        val o = Stand.account()
        // o blocks this player during setup, so the friend request sent below is refused.
        val vm = hub("ARKADAŞLAR") { ch = ch.copy(level = 3); post(o, "/api/players/$id/block") }
        // With " a" typed, ARA must stay disabled.
        type(" a"); node("ARA", exact = true).assertIsNotEnabled()
        ui.onAllNodes(hasSetTextAction())[0].performTextClearance(); type(name(o)); click("ARA", exact = true)
        until { vm.searchResults?.size == 1 }; click(name(o), -1); click("ARKADAŞ EKLE", popup = true)
        until { vm.message != null }; assertEquals("Bu oyuncuya istek gönderemezsin.", vm.message)
        click("✕", -1, popup = true); click("◀ TOPLULUK"); click("SOHBET", exact = true)
        // Text of spaces only keeps GÖNDER disabled.
        type("   "); node("GÖNDER").assertIsNotEnabled()
        // Without a clan, the Klan tab shows its notice. It must still be there after a poll, so
        // the failing poll leaves the screen standing.
        click("Klan", exact = true); node("bir klanda olmalısın"); poll(); node("bir klanda olmalısın")
    }
}

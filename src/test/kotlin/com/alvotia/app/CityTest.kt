/*
 * Robolectric tests of the city screens: store, market, auction house, forge, tavern, arena, duel,
 * league and post office. They run on a tall 420 × 2400 dp screen against a stubbed server. city
 * creates a fresh account, seeds it, builds its vm and hosts CityHub, or TavernPage alone, and
 * opens a card. Other players act through s.act on the same server to create listings, bids and
 * duel moves. The helpers find nodes by text, wait for shown's loads and busy flag, then click or
 * type. Every wait goes through compose's idle loop, so the screens' effects and the test clock
 * stay in step.
 */
package com.alvotia.app

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.alvotia.app.data.AdsInfo
import com.alvotia.app.data.DuelTapRoundBody
import com.alvotia.app.data.DuelTurnStart
import com.alvotia.app.data.Mats
import com.alvotia.app.ui.CityHub
import com.alvotia.app.ui.DuelMemoryGame
import com.alvotia.app.ui.TavernPage
import com.alvotia.app.ui.loadServerGoalsQuiet
import com.alvotia.app.ui.startAfk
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h2400dp")
class CityTest {
    @get:Rule val ui = Stand.composeRule()
    /**
     * There is one activity per test instance, and close destroys it.
     */
    private val act = Robolectric.buildActivity(ComponentActivity::class.java)
    /**
     * Stand is finished before the activity is destroyed.
     */
    @After fun close() { Stand.finish(); act.destroy() }
    private fun show(c: @Composable () -> Unit) { act.setup().get().setContent(content = c) }
    private val s = Stand.server
    private lateinit var email: String
    private val p: Player get() = s.player(email)

    /** A fresh player's CityHub, hosted in a scrolling column as the tab content is, opened on [card]; with no card the
     *  tavern's page alone: entered through the hub it loads its daily twice, and the later load can undo a claim's answer. */
    private fun city(card: String?, vararg paths: String, setup: Player.() -> Unit = {}): GameVm {
        // shown is set here, so landed, click and until all follow this vm.
        email = Stand.account(); p.setup(); val vm = Stand.vm(email); shown = vm
        show { Column(Modifier.verticalScroll(rememberScrollState())) { if (card == null) TavernPage(vm) else CityHub(vm) } }
        // With a card, the card is clicked and the test waits for the listed paths the opened
        // screen loads.
        card?.let { landed(*paths) { click(it) } }; return vm
    }
    /** Does [step] and waits until what it opened has loaded: [paths], which the screen loads in its effects, and the vm's work. */
    private fun landed(vararg paths: String, step: () -> Unit) = Stand.landed(ui, shown!!, *paths, step = step)
    /**
     * This waits until more than i nodes match, so index i exists. Matching is by substring by
     * default.
     */
    private fun node(t: String, i: Int = 0, sub: Boolean = true): SemanticsNodeInteraction {
        ui.waitUntil(10_000) { ui.waitForIdle(); ui.onAllNodesWithText(t, substring = sub).fetchSemanticsNodes().size > i }
        return ui.onAllNodesWithText(t, substring = sub)[i]
    }
    private fun click(t: String, i: Int = 0, sub: Boolean = false) {
        val n = node(t, i, sub); until { shown?.let(Stand::settled) != false } // the screen's loads land first
        // Nodes with no scrolling ancestor, such as dialog buttons, make performScrollTo fail, and
        // that failure is ignored.
        n.apply { runCatching { performScrollTo() } }.performClick(); ui.waitForIdle()
    }
    /**
     * This targets the i-th editable text field on screen.
     */
    private fun type(text: String, i: Int = 0) { until { ui.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > i }; ui.onAllNodes(hasSetTextAction())[i].performTextInput(text) }
    /** Waits for [c] and for the hosted vm to finish its action. */
    private fun until(c: () -> Boolean) = ui.waitUntil(10_000) { ui.waitForIdle(); c() && shown?.busy != true }
    /**
     * shown stays null in tests that call show directly, so landed cannot be used there.
     */
    private var shown: GameVm? = null
    /**
     * The other account's first item is renamed, so its listings and auctions can be found by that
     * name.
     */
    private fun other(item: String = "Balta") = Stand.account().also { o -> s.player(o).items[0] = s.player(o).items[0].copy(name = item) }

    @Test fun storeBuyNeedsCreditsThenTheProductIsInThePremiumBag() {
        val vm = city("MAĞAZA")
        // With no credits, the 100-credit product is disabled.
        click("AFK"); node("💎 100").assertIsNotEnabled()
        // The store is reopened so the new balance is loaded.
        s.grantCredits(email, 100); click("◀ ŞEHİR"); click("MAĞAZA"); click("AFK")
        until { vm.store?.credits == 100L }; click("💎 100"); click("SATIN AL")
        until { vm.store?.products?.first { it.key == "afk_2h" }?.owned == 1 }
        assertEquals(0L, vm.store!!.credits)
    }

    @Test fun marketListsAnItemBuysAnothersAndShowsTheHistory() {
        val o = other()
        val vm = city("PAZAR", "/api/market")
        // Kılıç is listed at 120 from the player's own listings tab.
        landed("/api/market/mine") { click("İlanlarım") }; click("İLAN VER"); click("Kılıç", sub = true); type("120"); click("İLANA KOY")
        until { vm.myListings.size == 1 }; node("120 altın")
        // The second player lists its Balta for 50.
        s.act(o, "POST", "/api/market/list", """{"kind":"item","itemId":"${s.player(o).items[0].id}","price":50}""")
        landed("/api/market") { click("Al") }; click("Balta", sub = true); click("SATIN AL")
        until { vm.inventory.any { it.name == "Balta" } }
        // A balance of 450 is the starting 500 less the 50 price.
        assertEquals(450L, vm.me!!.gold)
        click("Geçmiş"); node("Aldın: Balta")
    }

    @Test fun auctionPutsUpBidsCancelsAndOpensTheDetail() {
        val o = other()
        // The other player's axe goes up with a 100 start price for 3 hours.
        s.act(o, "POST", "/api/auction/create", """{"itemId":"${s.player(o).items[0].id}","startPrice":100,"hours":3}""")
        val vm = city("MÜZAYEDE", "/api/auction")
        click("Balta", sub = true); node("Teklif geçmişi"); click("TEKLİF VER")
        // Bidding takes 100 from the balance, leaving 400.
        until { vm.auctions?.myBids?.size == 1 }; assertEquals(400L, vm.me!!.gold)
        // A third account outbids with 300 on the same auction, found through myBids.
        s.act(Stand.account(), "POST", "/api/auction/bid", """{"auctionId":"${vm.auctions!!.myBids[0].id}","amount":300}""")
        // refreshMeQuiet makes the vm read the outbid alert.
        vm.refreshMeQuiet(); until { vm.me!!.auctionAlerts == 1 } // outbid: the city's auction dot
        // The open detail is cleared before going back. Reopening the auction house posts the seen
        // path.
        vm.auctionDetail = null; click("◀ ŞEHİR"); landed("/api/auction/seen") { click("MÜZAYEDE") }
        until { vm.me!!.auctionAlerts == 0 } // the auction house opened
        click("Benim"); click("EŞYA SEÇ"); click("Kılıç", sub = true); type("300"); click("MÜZAYEDEYE KOY")
        until { vm.auctions?.mine != null }
        // The first match opens the cancel step, and the exact-text one confirms it.
        click("İPTAL ET", sub = true); click("İPTAL ET")
        // Cancelling removes the player's auction and puts the sword back in the inventory.
        until { vm.auctions?.mine == null && vm.inventory.any { it.name == "Kılıç" } }
    }

    @Test fun forgeShowsTheCostStartsACraftAndClaimsItWhenReady() {
        // With 10 metal the recipe is affordable.
        val vm = city("DEMİRCİ", "/api/craft/jobs") { ch = ch.copy(materials = Mats(metal = 10)) }
        until { vm.craftCost?.canAfford == true }; node("Süre")
        // The second ÜRET match is the one clicked.
        click("ÜRET", 1); until { vm.craftJobs.jobs.size == 1 }
        // The job's end time is set to 0 on the server, and the test clock moves 16 s before AL is
        // clicked.
        p.craftEnds[vm.craftJobs.jobs[0].id] = 0L; ui.mainClock.advanceTimeBy(16_000)
        // After claiming, there are four items and no jobs.
        click("AL"); until { vm.inventory.size == 4 && vm.craftJobs.jobs.isEmpty() }
    }

    @Test fun tavernQuestsChosenAreFinishedByAfkFightsAndClaimedWithAServerGoal() {
        val vm = city(null)
        // The first SEÇ picks daily quest 0, and the third match picks weekly quest 0.
        node("bugün 3 görev seç (0/3)"); click("SEÇ"); until { vm.daily!!.quests[0].chosen }
        click("SEÇ", 2); until { vm.daily!!.weekly!!.quests[0].chosen }
        vm.saveAfkChoice(7200); vm.startAfk(1); until { vm.afk?.active == true }
        // The AFK start is moved back two hours, so stopping credits a full two-hour session.
        p.afkStartMs -= 7_200_000; vm.stopAfk(); until { vm.afk?.active == false }
        assertEquals(1, vm.me!!.serverGoalClaimable) // "Canavar avı" reached: the tavern's dot
        vm.loadDaily(); vm.run(false) { vm.loadServerGoalsQuiet() } // as entering the tavern again does
        node("5/5 canavar"); click("AL"); until { vm.daily!!.quests[0].claimed }
        click("AL"); until { vm.daily!!.weekly!!.quests[0].claimed }
        // The server goal at index 1 is claimed and the claimable count drops to 0.
        click("ÖDÜLÜ AL"); until { vm.serverGoals?.goals?.get(1)?.claimed == true && vm.me!!.serverGoalClaimable == 0 }
        // The expected total is 1750 gold.
        assertEquals(500L + 120 * 5 + 50 + 500 + 100, vm.me!!.gold)
    }

    @Test fun aQuestRerolledWithStoneNewspapersIsReplacedByAnother() {
        // Two stone newspapers are seeded.
        val vm = city(null) { extra["ads"] = AdsInfo(tgTotal = 2) }
        click("↻ YENİLE"); click("TAŞ GAZETE  (bakiye 2)", sub = true)
        until { vm.daily?.quests?.get(0)?.title == "20 canavar yen" }
        // The reroll spends both newspapers, leaving 0.
        assertEquals(0, (p.extra["ads"] as AdsInfo).tgTotal)
    }

    @Test fun arenaFightShowsTheResult() {
        val vm = city("ARENA")
        click("SAVAŞ"); node("ZAFER!"); click("TAMAM")
        // Closing the result clears bossFight, and one win is recorded.
        until { vm.bossFight == null && vm.arena?.wins == 1 }
    }

    /** Plays the duel's memory game as shown, tapping each round's sequence. */
    private fun playTurn(vm: GameVm) {
        // Pressing VUR! makes the server's rounds arrive in duelGame.
        click("VUR!"); until { vm.duelGame != null }
        val rounds = vm.duelGame!!.rounds; click("BAŞLA")
        for (r in rounds) {
            // Each round plays for 5 s of clock time before it accepts taps.
            ui.mainClock.advanceTimeBy(5_000); node("SIRA SENDE: aynı sırayla bas")
            // Each value in a round is an index into the dialog's clickable pads, tapped 200 ms
            // apart.
            r.forEach { g -> ui.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[g].performClick(); ui.mainClock.advanceTimeBy(200) }
        }
        // The test waits until the turn result is stored.
        until { vm.duelTurn != null }
    }

    @Test fun duelInvitedAcceptedAndPlayedToTheEnd() {
        val o = other(); val vm = city("ARENA")
        landed("/api/duel") { click("Düello") }; type(s.player(o).name); click("DAVET ET")
        until { vm.duels?.outgoing?.size == 1 }
        val id = vm.duels!!.outgoing[0].id
        // The invite raises the invited player's duel alert to 1.
        assertEquals(1, s.player(o).character().duelAlerts) // as /api/me tells the invited player
        // Accepting clears that alert back to 0.
        s.act(o, "POST", "/api/duel/$id/accept"); assertEquals(0, s.player(o).character().duelAlerts)
        click("Arena"); landed("/api/duel") { click("Düello") }; playTurn(vm); click("TAMAM")
        // The opponent submits an empty turn, so this player's next turn can end the duel.
        s.act(o, "POST", "/api/duel/$id/submit", """{"rounds":[]}""")
        click("Arena"); landed("/api/duel") { click("Düello") }; playTurn(vm)
        node("DÜELLO BİTTİ"); node("Kazandın!")
        assertTrue(vm.duelTurn!!.finished)
    }

    @Test fun leagueJoinedAndLeftWithTheEntryBack() {
        val vm = city("ARENA"); click("Lig")
        // The four-player entry costs 100, taking the balance from 500 to 400.
        click("4 KİŞİLİK", sub = true); until { vm.league?.current != null }; assertEquals(400L, vm.me!!.gold)
        // Leaving refunds the entry, bringing the balance back to 500.
        click("TURNUVADAN ÇIK", sub = true); until { vm.league?.current == null && vm.me?.gold == 500L }
    }

    @Test fun postOfficeAdsEarnStoneNewspapersSpentOnACraft() {
        val vm = city("POSTANE") { ch = ch.copy(materials = Mats(metal = 10)) }
        // Each ad runs past 15 s of clock time and adds one newspaper, bringing the count to 1 and
        // then 2.
        repeat(2) { n -> click("REKLAM İZLE", sub = true); node("15 sn"); ui.mainClock.advanceTimeBy(16_000); until { vm.ads?.tgTotal == n + 1 } }
        click("◀ ŞEHİR"); landed("/api/craft/jobs") { click("DEMİRCİ") }; click("ÜRET", 1); until { vm.craftJobs.jobs.size == 1 }
        click("HIZLAN", sub = true); click("TAŞ GAZETE  (bakiye 2)", sub = true)
        // Both newspapers are spent to finish the craft at once.
        until { vm.ads?.tgTotal == 0 && vm.craftJobs.jobs[0].ready }
    }

    // ---- rules and error paths ----

    @Test fun aListingTakenDownMeanwhileShowsTheServerText() {
        // The response text holds the new listing's id.
        val o = other(); val l = s.act(o, "POST", "/api/market/list", """{"kind":"item","itemId":"${s.player(o).items[0].id}","price":50}""")
        val vm = city("PAZAR", "/api/market"); click("Balta", sub = true)
        // The listing is cancelled between opening it and buying.
        s.act(o, "POST", "/api/market/${Regex("\"id\":\"(\\w+)\"").find(l)!!.groupValues[1]}/cancel")
        // The server's own text becomes the message.
        click("SATIN AL"); until { vm.message == "İlan bulunamadı." }
        // The gold is unchanged at 500.
        assertEquals(500L, vm.me!!.gold)
    }

    @Test fun leagueEntryNeedsTheGold() {
        // Starting with 50 gold, below the entry cost, blocks joining.
        city("ARENA") { ch = ch.copy(gold = 50) }; click("Lig")
        // The text is expected at least twice, and index 1 is the second match.
        node("Yeterli altının yok.", 1); node("4 KİŞİLİK").assertIsNotEnabled()
    }

    @Test fun aWrongTapEndsTheRoundAndEveryRoundSendsItsTapsAndTimes() {
        var sent: List<DuelTapRoundBody>? = null
        // There are two rounds of two pads each, and onSubmit stores whatever the game sends.
        show { DuelMemoryGame(DuelTurnStart(listOf(listOf(0, 1), listOf(2, 3))), {}) { sent = it } }
        click("BAŞLA"); ui.mainClock.advanceTimeBy(5_000)
        val pad = { g: Int -> ui.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[g].performClick(); ui.mainClock.advanceTimeBy(200) }
        // The first tap, pad 5, is wrong and ends round one after a single tap.
        node("SIRA SENDE"); pad(5)
        // Round two gets the correct pads 2 and 3.
        ui.mainClock.advanceTimeBy(5_000); node("(0/2)"); pad(2); pad(3)
        until { sent != null }
        // Each round sends its taps as made, even when wrong.
        assertEquals(listOf(listOf(5), listOf(2, 3)), sent!!.map { it.pos })
        // There is one time per tap: one for the first round and two for the second.
        assertEquals(listOf(1, 2), sent!!.map { it.ms.size })
    }
}

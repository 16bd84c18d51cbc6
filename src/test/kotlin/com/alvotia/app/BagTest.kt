/*
 * Robolectric tests that drive the bag screen, BagHub, against a stubbed server player at a fixed
 * 411 × 891 dp screen. Each test first seeds the player through show's setup lambda, then builds
 * the vm, so the first load sees the seeded data. The helpers locate nodes by text, wait for the
 * screen and vm to settle, click or drag, and then wait again. Assertions check both vm state and
 * the server-side player record, read fresh through p.
 */
package com.alvotia.app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.alvotia.app.data.Affix
import com.alvotia.app.data.Item
import com.alvotia.app.data.Mats
import com.alvotia.app.ui.BagHub
import com.alvotia.app.ui.buyStore
import com.alvotia.app.ui.sortValuable
import com.alvotia.stub.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifier fixes the screen size, so grid and drag coordinates are the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BagTest {
    @get:Rule val compose = Stand.composeRule()
    @After fun finish() = Stand.finish()
    private val s = Stand.server
    private val email = Stand.account()
    /**
     * p is a getter, so every read reflects the server's current player after an action.
     */
    private val p: Player get() = s.player(email)
    private lateinit var vm: GameVm

    /** The bag once its own first load has landed. */
    private fun show(setup: Player.() -> Unit = {}) {
        // setup runs before the vm is made, so the vm's first load already sees the seeded items.
        p.setup(); vm = Stand.vm(email)
        Stand.landed(compose, vm) { Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { BagHub(vm) } }
    }
    /**
     * Each poll idles compose first. On a 10 s timeout it rethrows with the vm message, the busy
     * flag and the visible texts.
     */
    private fun wait(cond: () -> Boolean) = try { compose.waitUntil(10_000) { compose.waitForIdle(); cond() } }
        catch (e: Throwable) { throw AssertionError("message=${vm.message} busy=${vm.busy} screen=${Stand.texts(compose)}", e) }
    /**
     * Unlike onNodeWithText, this never throws when the text is absent or appears more than once.
     */
    private fun has(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    private fun click(t: String, scroll: Boolean = true) {
        wait { has(t) && runCatching { compose.onAllNodesWithText(t)[0].assertIsEnabled() }.isSuccess && Stand.settled(vm) } // a busy screen's buttons are off; its loads land first
        // The first match is clicked. performScrollTo needs a scrolling ancestor, so dialog
        // buttons pass scroll = false.
        compose.onAllNodesWithText(t)[0].apply { if (scroll) performScrollTo() }.performClick()
    }
    /** Opens tab [t] and waits for its own load. */
    private fun tab(t: String) { wait { has(t) }; Stand.landed(compose, vm) { compose.onNodeWithText(t).performClick() } }
    /** The grid cell showing level/count text [t], n-th of them. */
    private fun cell(t: String = "1", n: Int = 0): SemanticsNodeInteraction { wait { has(t) }; return compose.onAllNodesWithText(t)[n] }
    /**
     * The centre is in root coordinates, so two nodes' centres can be subtracted for a drag
     * vector.
     */
    private fun center(n: SemanticsNodeInteraction) = n.fetchSemanticsNode().boundsInRoot.center
    private fun drag(from: SemanticsNodeInteraction, to: SemanticsNodeInteraction) {
        val d = center(to) - center(from)
        // The finger moves in ten equal steps, 20 ms apart. A 300 px vertical gap becomes ten 30
        // px moves over 200 ms.
        from.performTouchInput { down(center); repeat(10) { moveBy(Offset(d.x / 10, d.y / 10), 20) }; up() }
    }
    /**
     * first throws if no item has that name, which also makes the test fail when an item
     * disappears.
     */
    private fun itemNamed(n: String) = p.items.first { it.name == n }

    @Test fun inventoryAndStorageMoveBothWaysAndEquip() {
        show()
        // The seeded player starts with three items in a 40-slot inventory.
        wait { has("ENVANTER 3 / 40") }
        // Cell "1" is the first level-1 item, dropped on the storage drop zone.
        drag(cell(), compose.onNodeWithText("Depoya taşımak için sürükle"))
        wait { vm.storage.size == 1 && !vm.busy }
        assertEquals("storage", itemNamed("Kılıç").location); assertEquals("Depoya taşındı", vm.message)
        tab("DEPO"); wait { has("DEPO 1 / 100") }
        // The only storage cell is opened and taken back to the inventory.
        cell().performClick(); click("ENVANTERE AL")
        wait { vm.storage.isEmpty() && !vm.busy }
        assertEquals("Envantere alındı", vm.message)
        tab("ENVANTER"); cell().performClick(); wait { has("KILIÇ") }; click("TAK")
        wait { vm.message == "Kılıç kuşanıldı" }
        assertTrue(itemNamed("Kılıç").equipped)
        // After equipping, exactly two nodes read "1".
        compose.onAllNodesWithText("1").assertCountEquals(2)
    }

    @Test fun lockSalvageAndSell() {
        // The three items get levels 11, 12 and 13 by position, so each cell can be found by its
        // level text.
        show { items.replaceAll { it.copy(level = 10 + items.indexOf(it) + 1) } }
        cell("11").performClick(); click("KİLİTLE")
        wait { has("KİLİDİ AÇ") }
        assertTrue(itemNamed("Kılıç").locked); click("✕", false)
        // Only the locked sword carries the lock badge.
        compose.onAllNodesWithText("🔒").assertCountEquals(1)
        cell("12").performClick(); click("PARÇALA")
        wait { has("PARÇALAMA ÖZETİ") }
        // Salvaging the level-12 item shows +60 and +1 Metal and leaves the character with 80
        // particles.
        assertTrue(has("+60") && has("+1 Metal")); assertEquals(80, vm.me!!.particles)
        click("✕", false); cell("13").performClick(); click("NPC'YE SAT (20 altın)")
        wait { vm.message == "Kolye satıldı: +20 altın" }
        // The level-13 item sells for 20 gold, giving 520, and only the locked sword is left on
        // the server.
        assertEquals(520L, vm.me!!.gold); assertEquals(listOf("Kılıç"), p.items.map { it.name })
    }

    @Test fun chargeApplyParticlesAndRemoveAnAffix() {
        // The first item starts with a 40 charge and one crit affix.
        show { items[0] = items[0].copy(charge = 40, affixes = listOf(Affix("crit", "Kritik", 3, "%", 1, 5))) }
        cell().performClick(); click("ŞARJ ET (5 parça)")
        wait { vm.message == "Şarj edildi: %100" }
        assertEquals(100, p.items[0].charge)
        click("PARÇACIK UYGULA (20)"); wait { has("YENİ DAMGA") }
        click("Tamam"); wait { vm.roll == null && !vm.busy }
        // Applying particles appends a gold affix after the existing crit.
        assertEquals(listOf("crit", "gold"), p.items[0].affixes.map { it.type })
        click("DAMGAYI KALDIR (50)"); click("EVET")
        wait { vm.message == "Damga kaldırıldı (−50 altın)" }
        // Removing the first affix costs 50 gold and leaves only the gold affix.
        assertEquals(listOf("gold"), p.items[0].affixes.map { it.type })
    }

    @Test fun openOneCrateThenAllAndPageTheResults() {
        // With 14 crates, opening one leaves 13, which is the count HEPSİNİ AÇ shows.
        show { crates[0] = crates[0].copy(count = 14) }
        tab("KASALAR (14)"); click("Sıradan Sandık")
        wait { has("1 sonuç • 1 eşya") }
        click("HEPSİNİ AÇ (13)")
        wait { has("13 sonuç • 13 eşya") }
        assertTrue(has("1 / 2") && has("Açılacak kasan yok. AFK savaşlarından ve bosslardan kasa düşer."))
        click("▶"); wait { has("2 / 2") }
        // 3 seeded items + 1 + 13 opened = 17, and the crate count on the server drops to 0.
        assertEquals(17, vm.inventory.size); assertEquals(0, p.crates[0].count)
    }

    @Test fun useAnItemFromThePremiumBag() {
        // The credits are granted before show so the vm's store load sees them, then the product
        // is bought directly through the vm.
        s.grantCredits(email, 60); show()
        vm.buyStore("rw_boss_energy", 1); wait { !vm.busy }
        tab("PREMİUM"); click("KULLAN", false)
        wait { vm.message == "Boss Enerjisi kullanıldı" }
        assertTrue(has("Premium çantan boş. Şehir → Mağaza'dan ürün alabilir ya da Pazar → Premium'dan satın alabilirsin."))
        // Using the only unit brings owned back to 0 and empties the premium bag.
        assertEquals(0, vm.store!!.products.first { it.key == "rw_boss_energy" }.owned)
    }

    @Test fun aFourAffixItemIsSoldOnlyAfterConfirming() {
        val four = (1..4).map { Affix("a$it", "Damga$it", 2) }
        show { items[0] = items[0].copy(affixes = four) }
        // A four-affix item asks for confirmation. VAZGEÇ cancels, and the server still holds all
        // three items.
        cell().performClick(); click("NPC'YE SAT (20 altın)"); click("VAZGEÇ")
        assertEquals(3, p.items.size)
        click("NPC'YE SAT (20 altın)"); click("EVET")
        wait { vm.message == "Kılıç satıldı: +20 altın" }
    }

    @Test fun droppingAStackOnAnotherSwapsTheirCells() {
        // Metal 7 and wood 3 make two material stacks labelled by their counts.
        show { ch = ch.copy(materials = Mats(metal = 7, wood = 3)) }
        assertTrue(center(cell("7")).x < center(cell("3")).x)
        drag(cell("7"), cell("3"))
        // The drop swaps the stacks, so 3 ends up left of 7.
        wait { center(cell("3")).x < center(cell("7")).x }
    }

    @Test fun valuableDropsAreRevealedMostValuableFirst() {
        show()
        val i = Item(name = "x")
        // The test expects three reveals in order: the MapSpecific item, the Rare one, then the
        // four-affix one. The plain item c is not among them.
        vm.reveal = sortValuable(listOf(i.copy(id = "4", affixes = List(4) { Affix("a$it") }), i.copy(id = "c"),
            i.copy(id = "r", rarity = "Rare"), i.copy(id = "m", rarity = "MapSpecific")))
        tab("KASALAR (2)"); wait { has("EFSANE EŞYA!") }
        assertTrue(has("Sırada 2 değerli eşya daha"))
        click("SIRADAKİ", false); wait { has("NADİR EŞYA!") }
        click("SIRADAKİ", false); wait { has("4 DAMGALI EŞYA!") }
        // TAMAM on the last reveal empties the queue.
        click("TAMAM", false); wait { vm.reveal.isEmpty() }
    }
}

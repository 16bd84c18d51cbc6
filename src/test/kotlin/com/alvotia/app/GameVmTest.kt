/*
 * Tests GameVm, Session, AppUpdate and L against the shared stub server without any UI. Each test
 * builds a vm through Stand and triggers one call. It waits with Stand.until for busy to drop or a
 * message to appear, then compares the vm, the stored session and the server's records. Tests that
 * change shared state, such as the API address property, the server's version fields or the
 * language, restore it before they end.
 */
package com.alvotia.app

import com.alvotia.app.Stand.app
import com.alvotia.app.Stand.until
import com.alvotia.app.data.ALVOTIA_VERSION
import com.alvotia.app.data.Affix
import com.alvotia.app.data.AppUpdate
import com.alvotia.app.data.Session
import com.alvotia.app.ui.L
import com.alvotia.app.ui.Lang
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameVmTest {
    @After fun finish() = Stand.finish()
    private val s = Stand.server
    /**
     * Reads the stored access token synchronously through runBlocking.
     */
    private fun access() = runBlocking { Session.access(app) }

    @Test fun registerStoresTokensAndLoadsMe() {
        // Clearing the session first makes the new vm start logged out.
        runBlocking { Session.clear(app) }
        val vm = GameVm(app); until { vm.loggedIn == false }
        val email = "new${System.nanoTime()}@test.example"
        // The test expects login with true to register the new e-mail, and waits for me and for
        // busy to drop.
        vm.login(true, email, Stand.PASS); until { vm.me != null && !vm.busy }
        val a = s.account(email)
        // The session must store exactly the tokens the server issued to this account.
        assertEquals(a.access, access()); assertEquals(a.refresh, runBlocking { Session.refresh(app) })
        assertTrue(vm.loggedIn == true && vm.me!!.needsNick)
        // A newly registered character is expected to start with 3 items.
        assertEquals(3, vm.inventory.size)
    }

    @Test fun expiredAccessIsRefreshedAndTheCallRetried() {
        val email = Stand.account(); val vm = Stand.vm(email); val old = access()
        // Gold changes on the server before access expires, so 777 in me shows the retried call
        // succeeded.
        s.player(email).ch = s.player(email).ch.copy(gold = 777); s.expireAccess(email)
        vm.refreshMeQuiet(); until { vm.me?.gold == 777L }
        // A new access token was stored, and it matches the server's current one.
        assertNotEquals(old, access()); assertEquals(s.account(email).access, access())
        // The refresh and retry must stay silent, with no message.
        assertNull(vm.message)
    }

    @Test fun aRejectedRefreshEndsTheSession() {
        val email = Stand.account(); val vm = Stand.vm(email)
        // Removing the refresh token from the server's index makes the refresh itself fail.
        s.expireAccess(email); s.byRefresh.remove(s.account(email).refresh)
        vm.refreshMeQuiet(); until { vm.message != null }
        assertEquals("Oturum açman gerekiyor.", vm.message)
        // The failed refresh also clears the stored session.
        assertFalse(runBlocking { Session.loggedIn(app) })
    }

    @Test fun aRefusedRequestShowsTheServerText() {
        val email = Stand.account(); val vm = Stand.vm(email); val p = s.player(email)
        // The first item gets a crit affix, and the player only 10 gold, too little to remove it.
        val i = p.items[0].copy(affixes = listOf(Affix("crit", "Kritik", 3))); p.items[0] = i
        p.ch = p.ch.copy(gold = 10)
        vm.removeAffix(i, "crit") {}; until { !vm.busy }
        assertEquals("Yeterli altının yok.", vm.message)
        // The affix and the gold are both unchanged on the server.
        assertEquals(1, p.items[0].affixes.size); assertEquals(10L, p.ch.gold)
    }

    @Test fun anUnreachableServerGivesTheConnectionText() {
        val vm = Stand.vm(); val api = System.getProperty("alvotia.api")
        // Loopback port 1 is expected to refuse connections. The property is restored in finally
        // so later tests reach the stub again.
        System.setProperty("alvotia.api", "http://127.0.0.1:1")
        try { vm.refreshMeQuiet(); until { vm.message != null } } finally { System.setProperty("alvotia.api", api) }
        assertEquals("Sunucuya ulaşılamadı. İnternet bağlantını kontrol et.", vm.message)
    }

    @Test fun sellingToTheNpcPaysGoldAndReloadsTheInventory() {
        val vm = Stand.vm(); val i = vm.inventory.first(); val gold = vm.me!!.gold; var done = false
        vm.sellNpc(i) { done = true }; until { !vm.busy }
        // done proves the callback ran. The message quotes the item's name and its npcValue.
        assertTrue(done); assertEquals("${i.name} satıldı: +${i.npcValue} altın", vm.message)
        assertEquals(gold + i.npcValue, vm.me!!.gold)
        assertFalse(vm.inventory.any { it.id == i.id })
    }

    @Test fun switchingWorldLoadsThatWorldsCharacter() {
        val email = Stand.account(); val vm = Stand.vm(email)
        // World 2 has no character for this account yet, so switching to it must load a fresh one
        // that needs a nick.
        vm.switchWorld(2); until { !vm.busy }
        assertEquals("Sunucu: S2", vm.message)
        assertTrue(vm.me!!.needsNick && vm.me!!.worldId == 2)
        assertEquals(2, runBlocking { Session.world(app) })
        // Of three worlds, only the first reports a character name.
        assertEquals(listOf(s.player(email).name, null, null), vm.worlds.map { it.myName })
    }

    @Test fun updateCheckOffersANewerApkAndDownloadsIt() {
        s.latestVersion = ALVOTIA_VERSION
        // With the same version on the server, no update is offered.
        assertFalse(runBlocking { AppUpdate.check() }!!.available)
        s.latestVersion = ALVOTIA_VERSION + 1
        val u = runBlocking { AppUpdate.check() }!!; var last = 0f
        assertTrue(u.available); assertFalse(u.forced)
        val f = runBlocking { AppUpdate.download(app, u) { last = it } }!!
        // The stub serves 2048 bytes, and the last progress value reported is 1f.
        assertEquals(2048L, f.length()); assertEquals(1f, last)
        // Raising the minimum version to the newer one makes the update forced.
        s.minVersion = ALVOTIA_VERSION + 1
        assertTrue(runBlocking { AppUpdate.check() }!!.forced)
        // Restores the server's version fields for later tests.
        s.latestVersion = ALVOTIA_VERSION; s.minVersion = 0
    }

    @Test fun englishTranslatesManualExactAndPatternTexts() {
        L.set(app, Lang.EN)
        try {
            // Covers a manual entry, an exact entry and a pattern that keeps the item name and the
            // number. Unknown text comes back unchanged.
            assertEquals("Report bug / cheat", L.tr("Hata / Hile bildir"))
            assertEquals("You need to log in.", L.tr("Oturum açman gerekiyor."))
            assertEquals("Kılıç sold: +20 gold", L.tr("Kılıç satıldı: +20 altın"))
            assertEquals("Bilinmeyen metin", L.tr("Bilinmeyen metin"))
        } finally { L.set(app, Lang.TR) }
        // After switching back to TR, tr returns the Turkish text as it is.
        assertEquals("Oturum açman gerekiyor.", L.tr("Oturum açman gerekiyor."))
    }
}

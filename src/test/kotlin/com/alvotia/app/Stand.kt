/*
 * Shared harness for the Robolectric tests: it starts one game server per sandbox on first use,
 * creates accounts and logged-in GameVms against it, and provides the waits that keep tests from
 * racing the app. Every wait polls while idling the main looper, because answers, DataStore edits
 * and Compose's queued tasks all resume there. vm records each vm it makes, and finish waits until
 * they and any passed in have no running children, so nothing is left mid-edit when the looper's
 * queue is dropped. composeRule builds a rule whose coroutine work goes through a
 * StandardTestDispatcher, and pump drains that dispatcher's queue on the main looper.
 */
package com.alvotia.app

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.alvotia.app.data.Net
import com.alvotia.app.data.Session
import com.alvotia.stub.GameServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher
import kotlin.coroutines.CoroutineContext
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Test harness: one stand-in game server for the test JVM, fresh accounts and logged-in [GameVm]s against it. */
object Stand {
    /**
     * Lazy, so the first access (account, vm or a test's field) registers the observer and starts
     * the server. Later accesses in the same sandbox share it.
     */
    val server: GameServer by lazy {
        // Compose's own flush of global snapshot writes can be lost between Robolectric tests in one JVM; this one always runs.
        Snapshot.registerGlobalWriteObserver { Handler(Looper.getMainLooper()).post { Snapshot.sendApplyNotifications() } }
        GameServer().start().also {
            // Set at startup so any app code built after this points at the server.
            System.setProperty("alvotia.api", it.baseUrl)
            System.setProperty("alvotia.update", it.baseUrl + "/indir/test/surum.json")
        }
    }
    /**
     * Every account from account is created with this password, and vm logs in with it.
     */
    const val PASS = "secret1"
    /**
     * Counts accounts made in this sandbox; the nanoTime part keeps addresses new across
     * sandboxes.
     */
    private var n = 0
    val app: AlvoTiaApp get() = ApplicationProvider.getApplicationContext()

    /** A new account (password [PASS]) whose world-1 character has a nick; returns its e-mail. */
    fun account(): String { server; n++; return "p$n-${System.nanoTime()}@test.example".also { server.addAccount(it, "Oyuncu$n${it.hashCode() and 0xfff}") } }

    /** A GameVm of a clean session (world 1) logged in as [email], its first loads done. */
    fun vm(email: String = account()): GameVm {
        // Each Robolectric sandbox has its own Stand and server: point the app at this one.
        System.setProperty("alvotia.api", server.baseUrl); Net.world = 1
        // Clears the session before the vm exists, so it starts logged out and then logs in.
        clearSession()
        // Waits for the session check (loggedIn no longer null), logs in, and waits until the vm
        // has its player and is no longer busy.
        return GameVm(app).also { vm -> made += vm; until { vm.loggedIn != null }; vm.login(false, email, PASS); until { vm.me != null && !vm.busy } }
    }
    /**
     * Filled by vm and emptied by finish.
     */
    private val made = mutableListOf<GameVm>()

    /** Lets the work of the test's vms ([vm]'s and [more]) end while the main looper still runs. The looper's queue is
     *  dropped when a test ends, and a DataStore edit begun by that work (an action ends saving the widget's data) runs
     *  its change on the main thread: dropped, it held the store, and every later test's [clearSession] timed out. */
    fun finish(vararg more: GameVm) { val all = made + more; made.clear(); until { all.all(::settled) } }

    /** Clears the stored session while the main looper keeps running: a DataStore edit begun on the main thread
     *  (an earlier test's app) may be queued first and needs that thread to finish. */
    fun clearSession() { val job = CoroutineScope(Dispatchers.IO).launch { Session.clear(app) }; until { job.isCompleted } }

    /** True once none of [vm]'s work runs: neither a screen's own load, begun on entering it, nor an earlier action. A step
     *  taken sooner can be undone by that load's older answer landing after the step's own. */
    fun settled(vm: GameVm) = vm.viewModelScope.coroutineContext.job.children.none()

    /** Does [step], then waits until what it opened has loaded: the server has answered each of [paths] (a screen's own
     *  loads in its effects, outside [vm]'s work; their answers are then out before any later step's) and [vm] [settled]. */
    fun landed(rule: ComposeTestRule, vm: GameVm, vararg paths: String, step: () -> Unit) {
        // Records each path's answer count before the step. A path never answered counts as 0.
        val old = paths.map { server.answered[it] ?: 0 }; step()
        // Each poll idles the main looper and waits for Compose to idle. Every path must then be
        // answered more often than before: with "/api/maps" at 4, it needs 5. The vm must also
        // have no running children.
        try { rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); rule.waitForIdle(); paths.indices.all { (server.answered[paths[it]] ?: 0) > old[it] } && settled(vm) } }
        catch (e: Throwable) { throw AssertionError("settled=${settled(vm)} answered=${paths.map { server.answered[it] }} screen=${texts(rule)}", e) }
    }

    /** The texts on [rule]'s screen, for a failing wait's message. */
    fun texts(rule: ComposeTestRule) = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    /** A compose rule whose composition, frames and effects run on the main thread only. The rule's own dispatcher is
     *  unconfined: an effect that awaited a call went on on the client's IO thread, and the writes it applied there
     *  resumed the Recomposer on that thread, which ran a frame that touched the views. Given a [StandardTestDispatcher]
     *  instead, every resumption is queued on its scheduler, and the queue is run on the main thread only: by the rule's
     *  clock, and by [pump] whenever the main looper runs.
     *
     *  The rule takes the dispatcher from its effect context, but it also adds that whole context to the composition's,
     *  beside its own interceptor, which has another key. With both, `withContext(Dispatchers.IO)` kept the rule's one
     *  and ran on the main thread, and a flow collected there (DataStore's) failed its context check: effects died, and
     *  screens never loaded. The context here lends the rule the dispatcher and adds nothing to the composition's. */
    @OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
    fun composeRule(): ComposeTestRule = createEmptyComposeRule(object : CoroutineContext {
        // The dispatcher whose queue pump drains on the main looper.
        val queue = StandardTestDispatcher().also(::pump)
        // Lookups find only the dispatcher's own elements, so the rule takes its interceptor from
        // here.
        override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = queue[key]
        // Folding yields only the initial value, so merging this context into the composition's
        // adds none of its elements.
        override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R) = initial
        // Adding a context to this one gives back that context alone.
        override fun plus(context: CoroutineContext) = context
        // Removing a key changes nothing, since the dispatcher is reached only through get.
        override fun minusKey(key: CoroutineContext.Key<*>) = this
    })

    /** Runs [queue]'s due tasks on the main looper each time a task is queued. The rule's clock runs them only when a frame
     *  is due, so a task that asks for none (an effect's start, a scroll action's) waited, and `performScrollTo` went on
     *  asking for scrolls that never ran. The scheduler signals each queued task on a channel that only `runTest` reads. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun pump(queue: TestDispatcher) {
        // Reads the scheduler's private "dispatchEvents" channel by reflection, since it has no
        // public accessor.
        @Suppress("UNCHECKED_CAST")
        val queued = TestCoroutineScheduler::class.java.getDeclaredField("dispatchEvents").apply { isAccessible = true }.get(queue.scheduler) as ReceiveChannel<Unit>
        // Every signal runs the tasks due at the current virtual time, without advancing it, on
        // the main thread.
        CoroutineScope(Dispatchers.Main).launch { for (e in queued) queue.scheduler.runCurrent() }
    }

    /** Runs the main looper until [cond] holds (at most 10 s). */
    fun until(cond: () -> Boolean) {
        // A 10 s wall-clock limit, checked before each turn.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }
        // One more idle after cond holds, so work it posted is run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

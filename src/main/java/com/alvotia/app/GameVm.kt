/*
 * Holds the app's single AndroidViewModel: Compose-observable game state, plus actions that call
 * the server API and write the results back into that state. Most public actions go through run,
 * which launches on viewModelScope and can raise busy. On ApiError run puts the text in message
 * and plays an error sound, and after a successful block it calls syncWidgetSafely. Top-level
 * GameVm extensions hold some request bodies, and same-named members reach them through import
 * aliases. A few settings live in the "game" SharedPreferences: they are read once at field
 * initialization and written back by the save methods.
 */
package com.alvotia.app

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.*
import com.alvotia.app.data.Character
import com.alvotia.app.ui.matsText
import com.alvotia.app.widget.WidgetSync
import com.alvotia.app.discardMaterial as discardMaterialReq
import com.alvotia.app.duelAction as duelActionReq
import com.alvotia.app.duelInvite as duelInviteReq
import com.alvotia.app.salvage as salvageReq
import com.alvotia.app.sellNpc as sellNpcReq
import com.alvotia.app.sendClanChat as sendClanChatReq
import com.alvotia.app.sendDm as sendDmReq
import com.alvotia.app.sendWorldChat as sendWorldChatReq
import com.alvotia.app.startAd as startAdReq
import com.alvotia.app.switchWorld as switchWorldReq
import com.alvotia.app.unblockPlayer as unblockPlayerReq
import com.alvotia.app.useScout as useScoutReq
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Decodes /api/me as a nullable Character, so a JSON null reply sets me to null instead of failing
 * to decode; being private, it is reached here only through startAfkMe.
 */
private suspend fun GameVm.loadMe() { me = Net.json.decodeFromString<Character?>(Net.call("GET", "/api/me")) }

/**
 * Only reloads me; no request to start anything is sent from here.
 */
suspend fun GameVm.startAfkMe() { loadMe() }

/**
 * The sound plays before the request, so it plays even when salvaging fails.
 */
suspend fun GameVm.salvage(i: Item, then: () -> Unit) {
    Sfx.play("salvage")
    // then() runs before summary is assigned, so the callback still sees the previous summary.
    val r = Net.json.decodeFromString<Salvaged>(Net.call("POST", "/api/items/${i.id}/salvage?confirm4=true", "{}")); reloadItems(); then()
    // Salvaging one item fills Summary with count 1 and skipped 0, taking particles, shards,
    // materials and lost materials from the server reply.
    summary = GameVm.Summary(1, r.particles, r.chargeShards, r.materials, 0, r.materialsLost)
}

suspend fun GameVm.sellNpc(i: Item, then: () -> Unit) {
    // Sound and the sold message (item name plus gold gained) happen only after the request and
    // item reload succeed.
    val r = Net.json.decodeFromString<SellResult>(Net.call("POST", "/api/items/${i.id}/sell-npc?confirm4=true", "{}")); reloadItems(); then()
    Sfx.play("coin"); message = "${i.name} sat\u0131ld\u0131: +${r.gold} alt\u0131n"
}

suspend fun GameVm.sendClanChat(text: String, done: () -> Unit) {
    val body = buildJsonObject { put("text", text) }.toString()
    // The reply is decoded only to check it parses and is then discarded; done() runs before the
    // refresh, and pollClanChat swallows ApiError, so a failed refresh after a successful send
    // shows no error.
    Net.json.decodeFromString<ChatMsg>(Net.call("POST", "/api/chat/clan", body)); done(); pollClanChat()
}

suspend fun GameVm.sendDm(peer: String, text: String, done: () -> Unit) {
    val body = buildJsonObject { put("text", text) }.toString()
    // Same pattern as clan chat, but the refresh reloads only the thread with this peer into
    // dmChat.
    Net.json.decodeFromString<ChatMsg>(Net.call("POST", "/api/chat/dm/$peer", body)); done(); pollDm(peer)
}

suspend fun GameVm.sendWorldChat(text: String, done: () -> Unit) {
    val body = buildJsonObject { put("text", text) }.toString()
    // World-chat variant: posts, runs done(), then refreshes worldChat.
    Net.json.decodeFromString<ChatMsg>(Net.call("POST", "/api/chat/world", body)); done(); pollWorldChat()
}

/**
 * On success the caller gets the server's nonce and minimum watch seconds.
 */
suspend fun GameVm.startAd(onResult: (nonce: String?, minSeconds: Int) -> Unit) {
    try {
        val info = Net.json.decodeFromString<AdStartInfo>(Net.call("POST", "/api/ads/start", "{}"))
        // onResult is called exactly once on either path; after the null/0 report the ApiError is
        // rethrown so the surrounding run still shows it in message.
        onResult(info.nonce, info.minSeconds)
    } catch (e: ApiError) {
        // Report that no ad could be started, then let the error propagate
        onResult(null, 0); throw e
    }
}

/** Ekranların konuştuğu tek görünüm modeli: oyun durumu (Compose state) ve eylemler. */
class GameVm(app: Application) : AndroidViewModel(app) {
    /**
     * Returns the Application, which outlives activities, so holding it in the view model ties it
     * to no screen.
     */
    val ctx: Context get() = getApplication()
    /**
     * A getter, so the SharedPreferences object is looked up again on every access.
     */
    private val prefs get() = ctx.getSharedPreferences("game", Context.MODE_PRIVATE)

    /**
     * Result summary of a bulk item operation; only salvage is shown filling it, always with count
     * 1.
     */
    data class Summary(val count: Int, val particles: Int, val shards: Int, val materials: Mats?, val skipped: Int, val materialsLost: Int)
    data class AffixRoll(val item: Item, val affix: Affix)
    data class NickPrompt(val worldId: Int, val worldName: String, val rename: Boolean)

    /**
     * Only run changes busy, and only for calls made with busy = true.
     */
    var busy by mutableStateOf(false); private set
    var message by mutableStateOf<String?>(null)
    var loggedIn by mutableStateOf<Boolean?>(null)
    /**
     * Milliseconds of the last widget refresh; 0 means never, so the first syncWidget after login
     * always passes the 60-second throttle.
     */
    var lastWidgetSync = 0L
    var me by mutableStateOf<Character?>(null)
    /**
     * Computed on each read, not stored: non-null only while me needs a nickname, and then always
     * with rename = true.
     */
    val nickPrompt: NickPrompt? get() = me?.takeIf { it.needsNick }?.let { NickPrompt(it.worldId, it.worldName, true) }
    var worlds by mutableStateOf<List<WorldInfo>>(emptyList())
    var ranking by mutableStateOf<Ranking?>(null)
    var rankTab by mutableStateOf("power")
    var inventory by mutableStateOf<List<Item>>(emptyList())
    var storage by mutableStateOf<List<Item>>(emptyList())
    var crates by mutableStateOf<List<CrateInfo>>(emptyList())
    var openCounter by mutableIntStateOf(0)
    var reveal by mutableStateOf<List<Item>>(emptyList())
    var maps by mutableStateOf<List<MapInfo>>(emptyList())
    var mines by mutableStateOf<List<MineInfo>>(emptyList())
    var afk by mutableStateOf<AfkStatus?>(null)
    /**
     * Plain fields, not Compose state, so updating these timestamps never triggers recomposition.
     */
    var afkFetchedAt = 0L
    var afkLog by mutableStateOf<AfkLog?>(null)
    /**
     * Seconds for the AFK duration picker, defaulting to 3600 when nothing was saved.
     */
    var afkChoice by mutableIntStateOf(prefs.getInt("afkChoice", 3600))
    var afkExtender by mutableIntStateOf(0)
    var bosses by mutableStateOf(BossList())
    var bossesFetchedAt = 0L
    var bossFight by mutableStateOf<BossFight?>(null)
    var arena by mutableStateOf<ArenaInfo?>(null)
    var arenaFetchedAt = 0L
    var worldBoss by mutableStateOf<WorldBossInfo?>(null)
    var worldBossExpanded by mutableStateOf(prefs.getBoolean("worldBossExpanded", true))
    var daily by mutableStateOf<Daily?>(null)
    var dailyPopupDismissed by mutableStateOf(false)
    var ach by mutableStateOf<AchievementsResponse?>(null)
    var celebrate by mutableStateOf<List<String>>(emptyList())
    var ads by mutableStateOf<AdsInfo?>(null)
    var store by mutableStateOf<StoreInfo?>(null)
    var storeCatRequest by mutableStateOf<String?>(null)
    var craftJobs by mutableStateOf(CraftJobs())
    var craftJobsFetchedAt = 0L
    var craftCost by mutableStateOf<CraftCost?>(null)
    var market by mutableStateOf<MarketPage?>(null)
    var myListings by mutableStateOf<List<Listing>>(emptyList())
    var auctions by mutableStateOf<AuctionList?>(null)
    var auctionDetail by mutableStateOf<AuctionDetail?>(null)
    var summary by mutableStateOf<Summary?>(null)
    var roll by mutableStateOf<AffixRoll?>(null)
    var itemDetail by mutableStateOf(prefs.getBoolean("itemDetail", false))
    var duels by mutableStateOf<DuelList?>(null)
    var duelDetail by mutableStateOf<DuelDetail?>(null)
    var league by mutableStateOf<LeagueInfo?>(null)
    var friends by mutableStateOf<FriendsData?>(null)
    var searchResults by mutableStateOf<List<PlayerBrief>?>(null)
    var profile by mutableStateOf<PlayerProfile?>(null)
    var profileInfo by mutableStateOf<ProfileInfo?>(null)
    var worldChat by mutableStateOf<List<ChatMsg>>(emptyList())
    var clanChat by mutableStateOf<List<ChatMsg>>(emptyList())
    var dmChat by mutableStateOf<List<ChatMsg>>(emptyList())
    var openChatKey by mutableStateOf<String?>(null)
    var myClan by mutableStateOf<MyClan?>(null)
    val clan: ClanDetail? get() = myClan?.clan
    var clanSearch by mutableStateOf<List<ClanBrief>?>(null)
    var clanRanking by mutableStateOf<List<ClanBrief>?>(null)
    var clanWars by mutableStateOf<ClanWarsData?>(null)
    var warDetail by mutableStateOf<ClanWarDetail?>(null)
    var kitchen by mutableStateOf<Kitchen?>(null)
    var clanBoss by mutableStateOf<ClanBossInfo?>(null)
    var bossRaid by mutableStateOf<BossRaid?>(null)
    var serverGoals by mutableStateOf<ServerGoals?>(null)
    var reportCanSend by mutableStateOf(true)
    /**
     * Bit n is set once tutorial step n is done; -1 (all bits set) means the tutorial was skipped.
     * Example: steps 0 and 2 done gives 5.
     */
    var tutMask by mutableIntStateOf(prefs.getInt("tutMask", 0))
    /**
     * -1 while me is not loaded, which tutSkip treats as "no server stage to advance".
     */
    val tutStage: Int get() = me?.tutStage ?: -1
    var showTour by mutableStateOf(false)
    var menuOpen by mutableStateOf(false)
    var hubRequest by mutableStateOf<String?>(null)
    var tabRequest by mutableStateOf<Int?>(null)
    /** Seçili unvan; atanınca sunucuya yazılır. */
    var title: String?
        get() = ach?.title ?: me?.title
        set(t) = run(true) { Net.call("POST", "/api/achievements/title", buildJsonObject { put("title", t) }.toString()); loadAchNow(); fetchMe() }

    /**
     * loggedIn starts as null (unknown) and is set here; the saved world is put into Net.world
     * before the first request, and a full refresh runs only when loggedIn is true.
     */
    init {
        run(false) {
            Session.world(ctx)?.let { Net.world = it }
            loggedIn = Session.loggedIn(ctx)
            if (loggedIn == true) refreshAllNow()
        }
    }

    /** Bloğu viewModelScope'ta çalıştırır; ApiError metni [message]'a düşer. */
    fun run(busy: Boolean, block: suspend () -> Unit) {
        viewModelScope.launch {
            // With busy = false the flag is left untouched, so quiet loads never show the busy
            // indicator.
            if (busy) this@GameVm.busy = true
            // Only ApiError is caught, and the widget sync runs only after the block finished
            // without throwing.
            try { block(); syncWidgetSafely() } catch (e: ApiError) { message = e.message; Sfx.play("error") }
            finally { if (busy) this@GameVm.busy = false }
        }
    }

    // ---- oturum ----
    fun login(register: Boolean, email: String, pass: String) = run(true) { loginAction(this, register, email, pass) }
    /**
     * Order matters: loggedIn goes false before the widget refresh, and the refresh is called
     * directly because syncWidget returns early when not logged in.
     */
    fun logout() = run(true) {
        Session.clear(ctx); loggedIn = false; socialReset(); me = null; lastWidgetSync = 0; WidgetSync.refresh(ctx)
    }
    /**
     * coroutineScope returns only after every child started by refreshAllConcurrently has
     * finished, and one child's failure cancels the rest.
     */
    suspend fun refreshAllNow() = coroutineScope { refreshAllConcurrently(this@GameVm) }
    fun refreshMeQuiet() = run(false) { fetchMe() }
    fun loadWorlds() = run(false) { worlds = Net.get("/api/worlds") }
    fun switchWorld(id: Int) = run(true) { switchWorldReq(id) }
    fun loadRanking(tab: String) = run(false) { ranking = Net.get("/api/ranking?tab=$tab") }
    /**
     * Throttled to one refresh per minute. Example: last sync at 100_000 ms, now 130_000 gives
     * 30_000 < 60_000, so it returns; at 170_000 it refreshes.
     */
    suspend fun syncWidget() {
        val now = System.currentTimeMillis()
        if (loggedIn != true || now - lastWidgetSync < 60_000L) return
        lastWidgetSync = now; WidgetSync.refresh(ctx)
    }
    /**
     * Skips the throttle and the login check, but stamps the time so a syncWidget in the next
     * minute is skipped.
     */
    fun flushWidget() = run(false) { lastWidgetSync = System.currentTimeMillis(); WidgetSync.refresh(ctx) }

    // ---- eşyalar ----
    suspend fun reloadItems() = par({ loadInventory(this) }, { loadStorage(this) }, { meFetch(this) })
    /**
     * Calls the aliased extension; an unaliased salvage(i, then) would resolve to this member,
     * since members win over extensions, and recurse.
     */
    fun salvage(i: Item, then: () -> Unit) = run(true) { salvageReq(i, then) }
    fun sellNpc(i: Item, then: () -> Unit) = run(true) { sellNpcReq(i, then) }
    fun charge(i: Item, then: (Item) -> Unit) = run(true) { ChargeAction(i, this, then).run() }
    fun applyParticles(i: Item, then: (Item) -> Unit) = run(true) { ApplyParticlesAction(i, this, then).run() }
    /**
     * The argument order differs from this member's (Item, String, lambda), so the call resolves
     * to another removeAffix rather than to itself.
     */
    fun removeAffix(i: Item, type: String, then: () -> Unit) = run(true) { removeAffix(i, this, then, type) }
    fun moveItem(i: Item, to: String, then: () -> Unit) = run(true) { moveItemAction(this, i, to, then) }
    fun lockItem(i: Item, on: Boolean) = run(false) { lockItemAction(this, i, on) }
    fun discardMaterial(key: String, amount: Int) = run(true) { discardMaterialReq(key, amount) }
    fun matsTextVm(m: Mats) = matsText(m)
    fun loadCraftCost(slot: String, level: Int, diamond: Boolean, quality: Int, craftMat: Boolean, premiumLegend: Boolean) =
        run(false) { fetchCraftCost(slot, level, diamond, quality, craftMat, premiumLegend) }
    /**
     * State changes at once; apply() writes the preference asynchronously.
     */
    fun saveItemDetail(on: Boolean) { itemDetail = on; prefs.edit().putBoolean("itemDetail", on).apply() }

    // ---- kasalar ----
    fun openCrate(kind: String, mapId: Int, then: (CrateOpenResponse) -> Unit) = run(true) {
        // After a successful open, crates and items reload in parallel, and only then does
        // openCounter rise, the sound play and the callback get the response.
        val r = Net.post<CrateOpenResponse>("/api/crates/open", """{"kind":"$kind","mapId":$mapId}""")
        // openCounter rises on every open, so observers react to each opening even when the
        // response equals the last one.
        par({ openCrateFetchCrates() }, { openCrateReload() }); openCounter++; Sfx.play("chest"); then(r)
    }
    fun openAll(then: (CrateOpenResponse) -> Unit) = run(true) {
        val r = Net.post<CrateOpenResponse>("/api/crates/open-all")
        par({ openAllFetchCrates() }, { openAllReload() }); openCounter++; Sfx.play("chest"); then(r)
    }
    /**
     * Shows the next revealed item; on an empty list drop(1) leaves it empty.
     */
    fun dismissReveal() { reveal = reveal.drop(1) }

    // ---- pazar ----
    suspend fun loadMarketNow() { market = Net.get("/api/market?kind=$marketKind&page=$marketPage") }
    suspend fun loadMineNow() { myListings = Net.get("/api/market/mine") }
    /**
     * Reloads run only if the POST returned; a failed purchase reloads nothing.
     */
    fun buy(l: Listing) = run(true) { Net.call("POST", "/api/market/${l.id}/buy"); par({ BuyMarketReload(this).run() }, { BuyItemsReload(this).run() }) }
    fun cancel(l: Listing) = run(true) { Net.call("POST", "/api/market/${l.id}/cancel"); par({ CancelListingsReload(this).run() }, { CancelItemsReload(this).run() }) }

    // ---- AFK, harita, boss ----
    suspend fun loadAfk() = loadAfkStatus(this)
    suspend fun refreshAfk() = par({ refreshAfkLoad() }, { refreshAfkMe() })
    /**
     * refreshAfk is awaited inside the block, so busy stays on until the refreshed AFK status is
     * in.
     */
    fun stopAfk() = run(true) { Net.call("POST", "/api/afk/stop"); refreshAfk() }
    fun loadAfkLog() = run(false) { afkLog = Net.get("/api/afk/log") }
    fun saveAfkChoice(s: Int) { afkChoice = s; prefs.edit().putInt("afkChoice", s).apply() }
    fun useScout(mapId: Int, kind: String) = run(true) { useScoutReq(mapId, kind) }
    fun loadArena() = run(false) { fetchArena() }
    fun loadBoss() = run(false) { fetchBoss() }
    /**
     * bossFight is cleared synchronously so the fight view closes at once; the refresh then runs
     * without busy, and coroutineScope lets child failures reach run's handler.
     */
    fun closeBossFight(wasArena: Boolean) { bossFight = null; run(false) { coroutineScope { fetchAfterBossFight(this@GameVm, wasArena) } } }
    fun saveWorldBossExpanded(on: Boolean) { worldBossExpanded = on; prefs.edit().putBoolean("worldBossExpanded", on).apply() }

    // ---- günlük, başarılar, mağaza, ödüller ----
    fun loadDaily() = run(false) { fetchDaily() }
    /**
     * The login, quest, daily bonus and weekly claims differ only in the path given to dailyClaim.
     */
    fun claimLogin() = run(true) { dailyClaim("/api/daily/login") }
    fun claimQuest(slot: Int) = run(true) { dailyClaim("/api/daily/quest/$slot") }
    fun claimDailyBonus() = run(true) { dailyClaim("/api/daily/bonus") }
    fun claimWeekly(slot: Int) = run(true) { dailyClaim("/api/daily/weekly/$slot") }
    fun claimWeeklyBonus() = run(true) { dailyClaim("/api/daily/weekly/bonus") }
    suspend fun loadAchNow() {
        // The old tier map is taken before ach is replaced. Example: an id at 1 tier that now has
        // 2 adds its name to celebrate; an id not in the old map counts from 0.
        val old = ach?.achievements?.associate { it.id to it.tiersReached }
        ach = Net.get("/api/achievements")
        // Since the last load newly reached tiers are celebrated (the first load sets the base).
        if (old != null) celebrate = celebrate + ach!!.achievements.filter { it.tiersReached > (old[it.id] ?: 0) }.map { it.name }
    }
    fun loadAch() = run(false) { loadAchNow() }
    fun claimAch(a: Achievement) = run(true) { ClaimAchAction(a, this).run() }
    /**
     * celebrate works as a queue: the UI shows its head, and dismissing drops it.
     */
    fun dismissCelebration() { celebrate = celebrate.drop(1) }
    fun dismissAllCelebrations() { celebrate = emptyList() }
    fun loadStore() = run(false) { refreshStore(true) }
    fun loadAds() = run(false) { ads = Net.get("/api/ads") }
    /**
     * run(false) shows no busy indicator; the ApiError rethrown by startAdReq reaches run and
     * lands in message.
     */
    fun startAd(onResult: (nonce: String?, minSeconds: Int) -> Unit) = run(false) { startAdReq(onResult) }
    fun rewardBuy(kind: String, pay: String, jobId: String? = null, slot: Int? = null) = run(true) { rewardBuyRequest(kind, pay, jobId, slot) }
    /**
     * Same request as loadAfk, exposed under a reward-oriented name.
     */
    suspend fun refreshRewardState() = loadAfkStatus(this)
    fun loadReportStatus() = run(false) { reportCanSend = Net.get<ReportStatus>("/api/report/status").canSend }

    // ---- rehber ----
    fun tutDone(step: Int) {
        // Returns early when the tutorial was skipped or the step's bit is already set, so no
        // redundant write. Example: step 3 with mask 5 becomes 5 or 8 = 13.
        if (tutMask == -1 || tutMask and (1 shl step) != 0) return
        tutMask = tutMask or (1 shl step); prefs.edit().putInt("tutMask", tutMask).apply()
    }
    fun tutSkip() {
        tutMask = -1; prefs.edit().putInt("tutMask", -1).apply()
        // The server is told to advance only when a stage is known (me loaded); the local mask is
        // set and saved either way.
        if (tutStage >= 0) run(false) { tutorialAdvance(tutStage, true) }
    }
    /**
     * The flag is saved before the tour is shown, so the tour appears at most once for these
     * preferences.
     */
    fun tourMaybeShow() { if (!prefs.getBoolean("tourSeen", false)) { prefs.edit().putBoolean("tourSeen", true).apply(); showTour = true } }

    // ---- sosyal ----
    fun socialReset() {
        // Called on logout so the next account starts without the previous one's friends, chats,
        // clan or duel data.
        friends = null; searchResults = null; profile = null; worldChat = emptyList(); clanChat = emptyList(); dmChat = emptyList()
        myClan = null; clanWars = null; kitchen = null; clanBoss = null; duels = null; league = null; auctions = null
    }
    fun loadFriendsQuiet() = run(false) { friends = Net.get("/api/friends") }
    fun openProfile(id: String) = run(false) { profile = Net.get("/api/players/$id") }
    fun closeProfile() { profile = null }
    /**
     * Does nothing when no profile is open; otherwise reloads the same player by id.
     */
    suspend fun reloadProfile() { profile?.let { profile = Net.get("/api/players/${it.id}") } }
    fun blockPlayer(id: String) = run(true) { BlockPlayerAction(id, this).run() }
    fun unblockPlayer(id: String) = run(true) { unblockPlayerReq(id) }
    /**
     * The property searchResults already has a JVM setter named setSearchResults, so this function
     * needs another JVM name to avoid a signature clash.
     */
    @JvmName("putSearchResults") fun setSearchResults(r: List<PlayerBrief>?) { searchResults = r }
    fun clearSearch() { searchResults = null }
    // Yoklamalar ekrandaki döngüden çağrılır: ret ya da kopan bağlantı uygulamayı düşürmez, sonraki yoklamaya kalır.
    suspend fun pollWorldChat() { try { worldChat = Net.get<ChatData>("/api/chat/world").messages } catch (_: ApiError) {} }
    suspend fun pollClanChat() { try { clanChat = Net.get<ChatData>("/api/chat/clan").messages } catch (_: ApiError) {} }
    suspend fun pollDm(peer: String) { try { dmChat = Net.get<ChatData>("/api/chat/dm/$peer").messages } catch (_: ApiError) {} }
    /**
     * Clears the thread so the next DM opens empty until pollDm fills it.
     */
    fun leaveDm() { dmChat = emptyList() }
    fun sendWorldChat(text: String, done: () -> Unit) = run(true) { sendWorldChatReq(text, done) }
    fun sendClanChat(text: String, done: () -> Unit) = run(true) { sendClanChatReq(text, done) }
    fun sendDm(peer: String, text: String, done: () -> Unit) = run(true) { sendDmReq(peer, text, done) }
    fun loadLeague() = run(false) { league = Net.get("/api/league") }
    /**
     * Duel list and league reload in parallel; par is awaited by the caller.
     */
    suspend fun duelRefresh() = par({ duelListFetch(this) }, { leagueFetch(this) })
    fun duelAction(id: String, action: String, msg: String) = run(true) { duelActionReq(id, action, msg) }
    fun duelInvite(opponentId: String, nick: String, stake: Long) = run(true) { duelInviteReq(opponentId, nick, stake) }
    /**
     * The query is trimmed and URL-encoded; an empty query is still sent as an empty q.
     */
    fun searchPlayers(q: String) = run(true) { searchResults = Net.get("/api/players/search?q=" + android.net.Uri.encode(q.trim())) }
    /**
     * marketKind and marketPage are read into the URL by loadMarketNow, so set them before calling
     * it.
     */
    var marketKind by mutableStateOf("item")
    var marketPage by mutableIntStateOf(0)
    var duelGame by mutableStateOf<DuelTurnStart?>(null)
    var duelTurn by mutableStateOf<DuelTurnResult?>(null)
    var crateResult by mutableStateOf<CrateOpenResponse?>(null)
    var crateOpening by mutableStateOf<String?>(null)
}

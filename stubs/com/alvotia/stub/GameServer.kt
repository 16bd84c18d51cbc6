// Stand-in for the game's server, which is not part of this project: a plain in-memory HTTP server
// (JDK HttpServer on a free 127.0.0.1 port) that answers the client's endpoints for tests and local
// runs. No game rules beyond what keeping each account's state takes.
package com.alvotia.stub

import com.alvotia.app.data.AfkReport
import com.alvotia.app.data.Character
import com.alvotia.app.data.CraftJob
import com.alvotia.app.data.CrateInfo
import com.alvotia.app.data.Item
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

val J = Json { ignoreUnknownKeys = true; encodeDefaults = true; isLenient = true }
inline fun <reified T> enc(v: T): String = J.encodeToString(v)

/** The entry [k] of a route file's own state, made by [init] on first use. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> MutableMap<String, Any>.of(k: String, init: () -> T): T = getOrPut(k, init) as T

/** A refused request: answered with [code] and `{"error": message}`. */
class Refused(val code: Int, msg: String) : Exception(msg)
fun refuse(msg: String, code: Int = 400): Nothing = throw Refused(code, msg)

/** A set of endpoints. Every `object com.alvotia.stub.*Routes : Routes` is installed at [GameServer.start]. */
interface Routes { fun GameServer.install() }

class Call(val server: GameServer, val params: Map<String, String>, val query: Map<String, String>, val body: JsonObject,
           val world: Int, private val bearer: String?) {
    val acct: Account by lazy { server.byAccess[bearer] ?: refuse("Oturum açman gerekiyor.", 401) }
    val me: Player get() = acct.player(world)
    fun str(k: String): String? = params[k] ?: (body[k] as? JsonArray)?.toString() ?: body[k]?.jsonPrimitive?.contentOrNull ?: query[k]
    fun int(k: String, d: Int = 0) = str(k)?.toIntOrNull() ?: d
    fun long(k: String, d: Long = 0) = str(k)?.toLongOrNull() ?: d
    fun bool(k: String) = str(k) == "true"
    fun list(k: String): List<String> = (body[k] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()
}

class Account(val id: String, val email: String, val password: String, val server: GameServer) {
    var access = ""; var refresh = ""
    /** Premium credits (elmas): bought with money outside the app, so only a test hook grants them; the login calendar's 7th day gives 3. */
    var credits = 0L
    var adFree = false
    val players = mutableMapOf<Int, Player>()
    fun player(world: Int) = players.getOrPut(world) { Player(this, world) }
}

class Player(val acct: Account, val world: Int) {
    val server get() = acct.server
    val id = "p${acct.id}w$world"
    var ch = Character(needsNick = true, gold = 500, health = 100, maxHealth = 100, power = 10, potsInBelt = 2,
        potsInBag = 3, chargeShards = 5, particles = 20, afkSecondsLeft = 7200, worldId = world, worldName = "S$world", tutStage = 0)
    val items = mutableListOf<Item>()
    val crates = mutableListOf(CrateInfo("common", "Sıradan Sandık", 1, "Orman", 2))
    /** Running AFK session and when it started (ms). */
    var afk: AfkReport? = null; var afkStartMs = 0L; var lastAfk: AfkReport? = null
    /** Craft jobs and when each one is ready (ms). */
    val craft = mutableListOf<CraftJob>(); val craftEnds = mutableMapOf<String, Long>()
    /** Open state of other route files, keyed by their own names. */
    val extra = mutableMapOf<String, Any>()
    val name get() = ch.name

    init { listOf("Weapon" to "Kılıç", "Helmet" to "Miğfer", "Necklace" to "Kolye").forEach { (s, n) -> items += newItem(s, n) } }

    fun newItem(slot: String, name: String, rarity: String = "Common", level: Int = ch.level, location: String = "inventory") =
        Item(id = server.nextId("i"), name = name, slot = slot, slotName = name, rarity = rarity, level = level, mainValue = 5 * level,
            location = location, npcValue = 20L * level, removeAffixPrice = 50L * level, typeName = name)

    fun item(id: String?) = items.firstOrNull { it.id == id } ?: refuse("Eşya bulunamadı.", 404)
    fun replace(old: Item, new: Item) = new.also { items[items.indexOf(old)] = it }
    fun pay(gold: Long) { if (ch.gold < gold) refuse("Yeterli altının yok."); ch = ch.copy(gold = ch.gold - gold) }
    fun earn(gold: Long) { ch = ch.copy(gold = ch.gold + gold) }

    /** The character as /api/me answers it, counts taken from the state. */
    fun character() = ch.copy(
        inventoryUsed = items.count { it.location == "inventory" }, storageUsed = items.count { it.location == "storage" },
        equipped = items.filter { it.equipped }, premiumCredits = acct.credits, adFree = acct.adFree,
        crates = crates.sumOf { it.count }, afkSecondsLeft = afk?.let { afkLeft() } ?: ch.afkSecondsLeft)
        .let { c -> SocialRoutes.counts(this).let { (f, d) -> c.copy(friendRequests = f, unreadDm = d) } }
        .copy(auctionAlerts = AuctionRoutes.outbid(this), duelAlerts = SocialRoutes.invites(this), serverGoalClaimable = with(DailyRoutes) { goals().claimable })

    fun afkLeft() = afk?.let { maxOf(0, it.budgetSeconds - ((System.currentTimeMillis() - afkStartMs) / 1000).toInt()) } ?: 0
    fun craftLeft(id: String) = maxOf(0, ((craftEnds[id] ?: 0L) - System.currentTimeMillis() + 999) / 1000).toInt()
}

class GameServer {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    private class Route(val method: String, val parts: List<String>, val open: Boolean, val h: Call.() -> Any)
    private val routes = mutableListOf<Route>()
    private val ids = AtomicLong(1000)
    val accounts = LinkedHashMap<String, Account>()
    val byAccess = HashMap<String, Account>()
    val byRefresh = HashMap<String, Account>()
    fun nextId(prefix: String) = prefix + ids.incrementAndGet()
    /** Server-wide state of the route files (clans, chat, auctions …), keyed by their own names. */
    val extra = mutableMapOf<String, Any>()
    /** versionCode the update check offers; above the app's own it offers the apk. */
    var latestVersion = com.alvotia.app.data.ALVOTIA_VERSION
    /** minVersionCode the update check sends; above the app's own the update is forced. */
    var minVersion = 0
    fun players(world: Int) = accounts.values.mapNotNull { it.players[world] }.filter { !it.ch.needsNick }
    fun playerById(id: String?) = accounts.values.flatMap { it.players.values }.firstOrNull { it.id == id } ?: refuse("Oyuncu bulunamadı.", 404)

    /** Adds a route; `{name}` segments of [pattern] come to the handler as params. The handler answers JSON text or bytes. */
    fun route(method: String, pattern: String, open: Boolean = false, h: Call.() -> Any) {
        routes += Route(method, pattern.trim('/').split('/'), open, h)
    }
    fun get(p: String, open: Boolean = false, h: Call.() -> Any) = route("GET", p, open, h)
    fun post(p: String, open: Boolean = false, h: Call.() -> Any) = route("POST", p, open, h)
    fun put(p: String, h: Call.() -> Any) = route("PUT", p, false, h)
    fun delete(p: String, h: Call.() -> Any) = route("DELETE", p, false, h)

    fun start(): GameServer {
        val dir = File(GameServer::class.java.getResource("GameServer.class")!!.toURI()).parentFile
        dir.list()!!.filter { it.endsWith("Routes.class") && it != "Routes.class" && '$' !in it }.sorted().forEach {
            with(Class.forName("com.alvotia.stub." + it.removeSuffix(".class")).getField("INSTANCE").get(null) as Routes) { install() }
        }
        http.createContext("/") { ex -> try { synchronized(this) { handle(ex) } } finally { ex.close(); answered.merge(ex.requestURI.path, 1, Int::plus) } }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val (code, out) = try {
            val segs = ex.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
            val query = ex.requestURI.rawQuery?.split('&')?.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            } ?: emptyMap()
            var params: Map<String, String> = emptyMap()
            val r = routes.firstOrNull { r ->
                r.method == ex.requestMethod && r.parts.size == segs.size && r.parts.indices.all { r.parts[it].startsWith("{") || r.parts[it] == segs[it] }
            }?.also { r -> params = r.parts.indices.filter { r.parts[it].startsWith("{") }.associate { r.parts[it].trim('{', '}') to segs[it] } }
                ?: refuse("Bulunamadı: ${ex.requestMethod} ${ex.requestURI.path}", 404)
            val text = ex.requestBody.readBytes().decodeToString()
            val body = runCatching { J.parseToJsonElement(text).jsonObject }.getOrElse { JsonObject(emptyMap()) }
            val call = Call(this, params, query, body, ex.requestHeaders.getFirst("X-World")?.toIntOrNull() ?: 1,
                ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
            if (!r.open) call.acct
            200 to r.h(call)
        } catch (e: Refused) { e.code to buildJsonObject { put("error", e.message) }.toString() }
        catch (e: Exception) { 500 to buildJsonObject { put("error", "Stand-in: $e") }.toString() }
        val bytes = if (out is ByteArray) out else out.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", if (out is ByteArray) "application/octet-stream" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Gives [a] a new token pair; the old ones stop working. */
    fun issue(a: Account): String {
        byAccess.remove(a.access); byRefresh.remove(a.refresh)
        a.access = nextId("acc-"); a.refresh = nextId("ref-")
        byAccess[a.access] = a; byRefresh[a.refresh] = a
        return buildJsonObject { put("accessToken", a.access); put("refreshToken", a.refresh) }.toString()
    }

    // ---- Test hooks (only tests call these) ----
    /** How many requests each path has been answered. */
    val answered = java.util.concurrent.ConcurrentHashMap<String, Int>()
    fun account(email: String) = synchronized(this) { accounts[email] ?: error("no account $email") }
    fun player(email: String, world: Int = 1) = synchronized(this) { account(email).player(world) }
    fun grantCredits(email: String, n: Int) = synchronized(this) { account(email).credits += n }
    /** The account's current access token gets 401 from now on; its refresh token still works. */
    fun expireAccess(email: String) = synchronized(this) { byAccess.remove(account(email).access); Unit }
    /** Creates an account with a nick in world 1 (another player acting), returns it. */
    fun addAccount(email: String, nick: String, pass: String = "secret1") = synchronized(this) {
        Account(nextId("a"), email, pass, this).also { accounts[email] = it; issue(it); it.player(1).ch = it.player(1).ch.copy(name = nick, needsNick = false) }
    }
}

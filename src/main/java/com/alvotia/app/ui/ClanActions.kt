/*
 * Wraps the game's clan, clan war, kitchen, profile, boss and server-goal endpoints as extension
 * functions on GameVm. Loaders ending in Quiet call Net.call, decode the JSON with Net.json and
 * assign one GameVm field, swallowing any exception. Action functions build a JSON body with the
 * private body helper and run inside GameVm.run. Each stores the decoded reply and, where that
 * reply alone doesn't cover the change, re-fetches related state such as the clan, inventory or
 * player. Most clan actions go through clanPost, which expects the server to answer with the
 * updated clan.
 */
package com.alvotia.app.ui

import android.net.Uri
import com.alvotia.app.GameVm
import com.alvotia.app.data.BossRaid
import com.alvotia.app.data.ClanBossInfo
import com.alvotia.app.data.ClanBrief
import com.alvotia.app.data.ClanWarDetail
import com.alvotia.app.data.ClanWarsData
import com.alvotia.app.data.Item
import com.alvotia.app.data.Kitchen
import com.alvotia.app.data.MyClan
import com.alvotia.app.data.Net
import com.alvotia.app.data.ProfileInfo
import com.alvotia.app.data.ServerGoalClaim
import com.alvotia.app.data.ServerGoals
import com.alvotia.app.data.WorldBossInfo
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

// Klan/Savaş/Profil tarafının sunucu veri yükleme ve eylem fonksiyonları.

private fun body(block: JsonObjectBuilder.() -> Unit): String =
    buildJsonObject { block() }.toString()

// ---- Klan ----
suspend fun GameVm.loadClanQuiet() {
    // The field is assigned only after both the request and the decode succeed, so on any
    // exception myClan keeps its old value; every Quiet loader in this file follows the same
    // pattern.
    try { myClan = Net.json.decodeFromString<MyClan?>(Net.call("GET", "/api/clan")) } catch (e: Exception) {}
}
suspend fun GameVm.loadKitchenQuiet() { try { kitchen = Net.json.decodeFromString<Kitchen?>(Net.call("GET", "/api/clan/kitchen")) } catch (e: Exception) {} }
suspend fun GameVm.loadClanRankingQuiet() { try { clanRanking = Net.json.decodeFromString<List<ClanBrief>?>(Net.call("GET", "/api/clan/ranking")) } catch (e: Exception) {} }

suspend fun GameVm.loadWarsQuiet() { try { clanWars = Net.json.decodeFromString<ClanWarsData?>(Net.call("GET", "/api/clan/wars")) } catch (e: Exception) {} }

/**
 * Sends payload as a POST, with an empty JSON object as the default, and replaces myClan with the
 * decoded reply, so every endpoint routed here must answer with a MyClan body or null. The message
 * is set only when ok is given and only after the decode succeeds.
 */
private fun GameVm.clanPost(path: String, ok: String? = null, payload: String = "{}") {
    run(false) {
        myClan = Net.json.decodeFromString<MyClan?>(Net.call("POST", path, payload))
        if (ok != null) message = ok
    }
}
fun GameVm.clanCreate(name: String, desc: String, icon: Int) = clanPost("/api/clan/create", "Klan kuruldu!", body {
    put("name", name); put("description", desc); put("iconId", icon)
})
fun GameVm.clanEdit(desc: String, icon: Int) = clanPost("/api/clan/edit", "Klan bilgisi güncellendi", body { put("description", desc); put("iconId", icon) })
/**
 * The query is trimmed and percent-encoded before it is appended, so spaces or & in a name can't
 * break the query string; for example "  a b " becomes q=a%20b. The result goes to clanSearch
 * rather than myClan, which is why this doesn't use clanPost.
 */
fun GameVm.clanFind(q: String) { run(false) { clanSearch = Net.json.decodeFromString<List<ClanBrief>?>(Net.call("GET", "/api/clan/search?q=" + Uri.encode(q.trim()))) } }
fun GameVm.clanApply(id: String) = clanPost("/api/clan/apply", "Başvuru gönderildi", body { put("clanId", id) })
/**
 * Dropping a request sends the same requestId/accept shape as the answer calls, with accept fixed
 * to false, while clanAcceptInvite sends accept true; no message is set here.
 */
fun GameVm.clanDropRequest(id: Long) = clanPost("/api/clan/request/drop", null, body { put("requestId", id); put("accept", false) })
fun GameVm.clanInvite(charId: String) = clanPost("/api/clan/invite", "Davet gönderildi", body { put("characterId", charId) })
fun GameVm.clanAcceptInvite(id: Long) = clanPost("/api/clan/invite/accept", "Klana katıldın!", body { put("requestId", id); put("accept", true) })
fun GameVm.clanAnswerApplication(id: Long, accept: Boolean) = clanPost("/api/clan/application/answer", null, body { put("requestId", id); put("accept", accept) })
fun GameVm.clanLeave() = clanPost("/api/clan/leave", "Klandan ayrıldın")
fun GameVm.clanKick(charId: String) = clanPost("/api/clan/kick", "Üye atıldı", body { put("characterId", charId) })
fun GameVm.clanTransfer(charId: String) = clanPost("/api/clan/transfer", "Liderlik devredildi", body { put("characterId", charId) })
fun GameVm.clanDisband() = clanPost("/api/clan/disband", "Klan dağıtıldı")
fun GameVm.clanPerms(charId: String, role: Int, perms: Int) = clanPost("/api/clan/perms", "Yetkiler kaydedildi", body { put("characterId", charId); put("role", role); put("perms", perms) })
/**
 * Unlike clanPost, this re-reads /api/me after the donation so the player record reflects it; the
 * thank-you message is set only after both calls succeed.
 */
fun GameVm.clanDonate(amount: Long) {
    run(true) {
        myClan = Net.json.decodeFromString<MyClan?>(Net.call("POST", "/api/clan/donate", body { put("amount", amount) }))
        me = Net.json.decodeFromString(Net.call("GET", "/api/me")); message = "Bağış yapıldı, teşekkürler!"
    }
}
fun GameVm.clanUpgradeHome() = clanPost("/api/clan/home/upgrade", "Ana ev yükseltildi!")
fun GameVm.clanDepotSlots() = clanPost("/api/clan/depot/slots", "Depoya yuva açıldı")
/**
 * The clan reply is followed by fresh reads of the inventory list and then the player, since the
 * item leaves the inventory as it enters the depot.
 */
fun GameVm.clanDepotPut(itemId: String) {
    run(true) {
        myClan = Net.json.decodeFromString<MyClan?>(Net.call("POST", "/api/clan/depot/put", body { put("itemId", itemId) }))
        inventory = Net.json.decodeFromString<List<Item>>(Net.call("GET", "/api/items?where=inventory"))
        me = Net.json.decodeFromString(Net.call("GET", "/api/me")); message = "Eşya depoya bırakıldı"
    }
}
fun GameVm.clanDepotGive(itemId: String, charId: String, remove: Boolean) = clanPost("/api/clan/depot/give", "Eşya verildi", body { put("itemId", itemId); put("characterId", charId); put("remove", remove) })

/**
 * The craft reply holds only the kitchen, so the clan is re-read afterwards before the message is
 * shown.
 */
fun GameVm.kitchenCraft(buffId: Int, count: Int) {
    run(false) {
        kitchen = Net.json.decodeFromString<Kitchen?>(Net.call("POST", "/api/clan/kitchen/craft", body { put("buffId", buffId); put("count", count) }))
        myClan = Net.json.decodeFromString<MyClan?>(Net.call("GET", "/api/clan")); message = "Mutfakta üretildi"
    }
}
fun GameVm.kitchenToDepot(buffId: Int, count: Int) {
    run(false) {
        kitchen = Net.json.decodeFromString<Kitchen?>(Net.call("POST", "/api/clan/kitchen/depot", body { put("buffId", buffId); put("count", count) })); message = "Depoya konuldu"
    }
}
fun GameVm.kitchenSelf(buffId: Int) {
    run(true) {
        kitchen = Net.json.decodeFromString<Kitchen?>(Net.call("POST", "/api/clan/kitchen/self", body { put("buffId", buffId) })); message = "Afiyet olsun! Buf aktif (kendi paranla)."
    }
}
fun GameVm.kitchenClaim(buffId: Int) {
    run(true) {
        kitchen = Net.json.decodeFromString<Kitchen?>(Net.call("POST", "/api/clan/kitchen/claim", body { put("buffId", buffId) })); message = "Afiyet olsun! Buf aktif."
    }
}

/**
 * fighters is sent as a JSON array of strings in list order, and an empty list sends []; the wars
 * reply is stored first, then the clan is re-read.
 */
fun GameVm.warChallenge(target: String, mode: Int, stake: Long, fighters: List<String>) {
    run(false) {
        clanWars = Net.json.decodeFromString<ClanWarsData?>(Net.call("POST", "/api/clan/war/challenge", body { put("targetClanId", target); put("mode", mode); put("stake", stake); putJsonArray("fighters") { fighters.forEach { add(it) } } }))
        myClan = Net.json.decodeFromString<MyClan?>(Net.call("GET", "/api/clan")); message = "Meydan okuma gönderildi"
    }
}
fun GameVm.warAccept(warId: String, fighters: List<String>) {
    run(false) {
        clanWars = Net.json.decodeFromString<ClanWarsData?>(Net.call("POST", "/api/clan/war/accept", body { put("warId", warId); putJsonArray("fighters") { fighters.forEach { add(it) } } }))
        myClan = Net.json.decodeFromString<MyClan?>(Net.call("GET", "/api/clan"))
        // After accepting, the detail of the first entry in recent is opened, whichever war that
        // is; if clanWars or recent is null or recent is empty, warDetail is left unchanged.
        clanWars?.recent?.firstOrNull()?.let { warDetail = Net.json.decodeFromString<ClanWarDetail?>(Net.call("GET", "/api/clan/war/${it.id}")) }
    }
}
fun GameVm.warDecline(warId: String) {
    run(false) {
        clanWars = Net.json.decodeFromString<ClanWarsData?>(Net.call("POST", "/api/clan/war/decline", body { put("warId", warId) }))
    }
}
fun GameVm.warCancel(warId: String) {
    run(false) {
        clanWars = Net.json.decodeFromString<ClanWarsData?>(Net.call("POST", "/api/clan/war/cancel", body { put("warId", warId) }))
        myClan = Net.json.decodeFromString<MyClan?>(Net.call("GET", "/api/clan")); message = "Meydan okuma geri alındı"
    }
}
fun GameVm.warOpen(warId: String) { run(false) { warDetail = Net.json.decodeFromString<ClanWarDetail?>(Net.call("GET", "/api/clan/war/$warId")) } }
/**
 * Closing only clears warDetail locally and makes no request; warOpen fills it again from the
 * server.
 */
fun GameVm.warClose() { warDetail = null }

// ---- Profil ----
suspend fun GameVm.loadProfileInfoQuiet() { try { profileInfo = Net.json.decodeFromString<ProfileInfo?>(Net.call("GET", "/api/me/profile")) } catch (e: Exception) {} }
fun GameVm.saveProfile(avatar: Int, bio: String) {
    run(false) {
        profileInfo = Net.json.decodeFromString<ProfileInfo?>(Net.call("PUT", "/api/me/profile", body { put("avatarId", avatar); put("bio", bio) }))
        message = "Profil kaydedildi"
    }
}

// Dev Boss savaşı
suspend fun GameVm.loadClanBossQuiet() { try { clanBoss = Net.json.decodeFromString<ClanBossInfo?>(Net.call("GET", "/api/clan/boss")) } catch (e: Exception) {} }
suspend fun GameVm.loadWorldBossQuiet() { try { worldBoss = Net.json.decodeFromString<WorldBossInfo?>(Net.call("GET", "/api/world-boss")) } catch (e: Exception) {} }
fun GameVm.clanBossAttack(fighters: List<String>) {
    run(false) {
        bossRaid = Net.json.decodeFromString<BossRaid?>(Net.call("POST", "/api/clan/boss/attack", body { putJsonArray("fighters") { fighters.forEach { add(it) } } }))
        // These refreshes are Quiet loaders, so a failed boss or clan reload is swallowed and the
        // bossRaid already assigned above stays in place.
        loadClanBossQuiet(); loadClanQuiet()
    }
}
fun GameVm.clanBossReplay(id: String) { run(false) { bossRaid = Net.json.decodeFromString<BossRaid?>(Net.call("GET", "/api/clan/boss/raid/$id")) } }
fun GameVm.worldBossAttack() {
    run(false) {
        // No fighters are chosen for the world boss, so the body is a literal empty JSON object.
        bossRaid = Net.json.decodeFromString<BossRaid?>(Net.call("POST", "/api/world-boss/attack", "{}"))
        loadWorldBossQuiet()
    }
}
fun GameVm.worldBossReplay(id: String) { run(false) { bossRaid = Net.json.decodeFromString<BossRaid?>(Net.call("GET", "/api/world-boss/entry/$id")) } }
/**
 * Clears the raid set by either an attack or a replay; no request is made.
 */
fun GameVm.bossRaidClose() { bossRaid = null }

// ---- Sunucu hedefleri ----
suspend fun GameVm.loadServerGoalsQuiet() { try { serverGoals = Net.json.decodeFromString<ServerGoals?>(Net.call("GET", "/api/server-goals")) } catch (e: Exception) {} }
fun GameVm.serverGoalClaim(id: Long) {
    run(true) {
        // The claim reply carries both the updated goal list and the text for the player, so
        // serverGoals and message come from one response. If this decode throws, none of the three
        // fields below change.
        val r: ServerGoalClaim = Net.json.decodeFromString(Net.call("POST", "/api/server-goals/claim", body { put("goalId", id) }))
        serverGoals = r.goals; message = r.text
        // The player is re-read last, after the goal list and message are already stored.
        me = Net.json.decodeFromString(Net.call("GET", "/api/me"))
    }
}

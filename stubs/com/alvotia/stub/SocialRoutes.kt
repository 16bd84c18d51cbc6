// Stand-in for the game's server (not part of this project): chat, friends, player search, profiles
// and blocks, duels and the duel league, kept in memory per world.
package com.alvotia.stub

import com.alvotia.app.data.BlockedRow
import com.alvotia.app.data.ChatData
import com.alvotia.app.data.ChatMsg
import com.alvotia.app.data.DuelDetail
import com.alvotia.app.data.DuelList
import com.alvotia.app.data.DuelRow
import com.alvotia.app.data.DuelTurnResult
import com.alvotia.app.data.DuelTurnStart
import com.alvotia.app.data.FriendEntry
import com.alvotia.app.data.FriendRequestRow
import com.alvotia.app.data.FriendsData
import com.alvotia.app.data.LeagueEntryRow
import com.alvotia.app.data.LeagueInfo
import com.alvotia.app.data.LeagueTier
import com.alvotia.app.data.LeagueTournament
import com.alvotia.app.data.PlayerBrief
import com.alvotia.app.data.PlayerProfile
import com.alvotia.app.data.ProfileDetail
import java.time.Instant

object SocialRoutes : Routes {
    class Friendship(val id: String, val from: Player, val to: Player, var accepted: Boolean = false)
    private val tiers = listOf(LeagueTier(0, "Bronz", 100), LeagueTier(1, "Gümüş", 500))

    private fun now() = Instant.now().toString()
    private fun GameServer.chat(key: String) = extra.of("chat:$key") { mutableListOf<ChatMsg>() }
    private fun GameServer.friendships() = extra.of("friendships") { mutableListOf<Friendship>() }
    private fun GameServer.duels() = extra.of("duels") { mutableListOf<DuelRow>() }
    private fun Player.blocked() = extra.of("blocked") { mutableListOf<Player>() }
    private fun Call.peer(k: String = "id") = str(k).let { q -> server.players(world).firstOrNull { it.id == q || it.name.equals(q, true) } } ?: refuse("Oyuncu bulunamadı.", 404)
    private fun Call.friendship() = str("id").let { q ->
        server.friendships().firstOrNull { f -> (f.from === me || f.to === me) && (f.id == q || (if (f.from === me) f.to else f.from).name.equals(q, true)) }
    } ?: refuse("Arkadaşlık bulunamadı.", 404)
    private fun Call.relation(p: Player) = server.friendships().firstOrNull { (it.from === me && it.to === p) || (it.to === me && it.from === p) }
        ?.let { if (it.accepted) "friend" else if (it.from === me) "sent" else "received" } ?: if (p === me) "self" else if (p in me.blocked()) "blocked" else "none"
    private fun Call.friends() = server.friendships().filter { it.from === me || it.to === me }.let { l ->
        fun Friendship.other() = if (from === me) to else from
        FriendsData(l.filter { it.accepted }.map { FriendEntry(it.id, it.other().id, it.other().name, level = it.other().ch.level, unread = unread(it.other())) },
            l.filter { !it.accepted && it.to === me }.map { FriendRequestRow(it.id, it.from.id, it.from.name, level = it.from.ch.level) },
            l.filter { !it.accepted && it.from === me }.map { FriendRequestRow(it.id, it.to.id, it.to.name, level = it.to.ch.level) })
    }
    private fun Call.blockedRows() = me.blocked().map { BlockedRow(it.id, it.name) }
    private fun Call.chatOf(key: String) = server.chat(key).filter { it.id > long("after") }.map { it.copy(mine = it.fromId == me.id) }
        .let { ChatData(it, it.lastOrNull()?.id ?: long("after")) }
    private fun Call.say(key: String): String {
        val t = str("text")?.trim().orEmpty(); if (t.isEmpty()) refuse("Mesaj boş olamaz."); if (t.length > 300) refuse("Mesaj çok uzun.")
        return enc(ChatMsg(server.nextId("").toLong(), me.id, me.name, me.ch.title, t, now(), true).also { server.chat(key) += it.copy(mine = false) })
    }
    private fun Call.dmKey(p: Player) = "dm:" + listOf(me.id, p.id).sorted().joinToString(":")
    /** Messages from [p] that came after the last time the DM with [p] was opened. */
    private fun Call.unread(p: Player) = server.chat(dmKey(p)).count { it.fromId == p.id && it.id > (me.extra["dmRead:${p.id}"] as Long? ?: 0L) }
    /** Open friend requests to [p] and the DMs to [p] it has not read yet, as /api/me counts them. */
    @Suppress("UNCHECKED_CAST")
    fun counts(p: Player) = p.server.friendships().count { !it.accepted && it.to === p } to p.server.extra.filterKeys { it.startsWith("chat:dm:") && p.id in it.split(':') }
        .values.sumOf { l -> (l as List<ChatMsg>).count { it.fromId != p.id && it.id > (p.extra["dmRead:${it.fromId}"] as Long? ?: 0L) } }
    /** Duel invites to [p] that wait for its answer, as /api/me counts them. */
    fun invites(p: Player) = p.server.duels().count { it.opponentId == p.id && it.status == "Invited" }
    private fun Call.clanKey() = "clan:" + (me.extra["clanId"] ?: refuse("Bir klanda değilsin."))
    private fun Call.view(d: DuelRow) = d.copy(iAmChallenger = d.challengerId == me.id, myTurn = d.turnCharacterId == me.id)
    private fun Call.duelList() = server.duels().filter { it.challengerId == me.id || it.opponentId == me.id }.map { view(it) }.let { l ->
        DuelList(l.filter { it.status == "Invited" && !it.iAmChallenger }, l.filter { it.status == "Invited" && it.iAmChallenger },
            l.filter { it.status == "Active" }, l.filter { it.status !in listOf("Invited", "Active") },
            l.count { it.winnerId == me.id }, l.count { it.winnerId != null && it.winnerId != me.id }, me.ch.gold)
    }
    private fun Call.league() = LeagueInfo(tiers = tiers, current = me.extra["league"] as LeagueTournament?)

    override fun GameServer.install() {
        get("/api/chat/world") { enc(chatOf("world:$world")) }
        post("/api/chat/world") { say("world:$world") }
        get("/api/chat/clan") { enc(chatOf(clanKey())) }
        post("/api/chat/clan") { say(clanKey()) }
        get("/api/chat/dm/{peer}") { val p = peer("peer"); me.extra["dmRead:${p.id}"] = server.chat(dmKey(p)).lastOrNull()?.id ?: 0L; enc(chatOf(dmKey(p))) }
        post("/api/chat/dm/{peer}") { val p = peer("peer"); if (me in p.blocked()) refuse("Bu oyuncuya mesaj gönderemezsin."); say(dmKey(p)) }

        get("/api/friends") { enc(friends()) }
        post("/api/friends/request") {
            val p = peer(if (str("playerId") != null) "playerId" else "name"); if (p === me) refuse("Kendine istek gönderemezsin.")
            if (relation(p) != "none") refuse("Bu oyuncuyla zaten bir bağın var.")
            if (me in p.blocked()) refuse("Bu oyuncuya istek gönderemezsin.")
            server.friendships() += Friendship(server.nextId("f"), me, p); enc(friends())
        }
        post("/api/friends/{id}/accept") { val f = friendship(); if (f.to !== me || f.accepted) refuse("Kabul edilecek istek yok."); f.accepted = true; enc(friends()) }
        post("/api/friends/{id}/decline") { server.friendships().remove(friendship()); enc(friends()) }
        post("/api/friends/{id}/block") {
            val f = friendship(); val p = if (f.from === me) f.to else f.from
            server.friendships().remove(f); if (p !in me.blocked()) me.blocked() += p; enc(friends())
        }
        post("/api/dungeon/invite") { peer("name"); "{}" }
        delete("/api/friends/{id}") { server.friendships().remove(friendship()); enc(friends()) }

        get("/api/players/search") {
            val q = str("q")?.trim().orEmpty(); if (q.length < 2) refuse("En az 2 harf yaz.")
            enc(server.players(world).filter { it !== me && it.name.contains(q, true) }.take(20).map { PlayerBrief(it.id, it.name, it.ch.title, it.ch.level, relation = relation(it)) })
        }
        get("/api/players/blocked") { enc(blockedRows()) }
        get("/api/players/{id}") {
            val p = peer(); val c = p.character(); val f = server.friendships().firstOrNull { (it.from === me && it.to === p) || (it.to === me && it.from === p) }
            enc(PlayerProfile(p.id, p.name, c.title, c.level, c.power, c.maxHealth, c.defense, c.crit, equipped = c.equipped,
                relation = relation(p), blocked = p in me.blocked(), friendshipId = f?.id, detail = ProfileDetail(achievementsTotal = 1)))
        }
        post("/api/players/{id}/block") {
            val p = peer(); if (p === me) refuse("Kendini engelleyemezsin.")
            if (p !in me.blocked()) me.blocked() += p
            server.friendships().removeIf { (it.from === me && it.to === p) || (it.to === me && it.from === p) }; enc(blockedRows())
        }
        delete("/api/players/{id}/block") { me.blocked().remove(peer()); enc(blockedRows()) }

        get("/api/duel") { enc(duelList()) }
        post("/api/duel/invite") {
            val p = peer(if (!str("opponentId").isNullOrEmpty()) "opponentId" else "nick"); if (p === me) refuse("Kendinle düello yapamazsın.")
            val stake = long("stake"); if (stake < 0 || stake > me.ch.gold) refuse("Yeterli altının yok.")
            val d = DuelRow(server.nextId("d"), me.id, me.name, p.id, p.name, "Invited", stake, createdAt = now(), challengerHp = 100, challengerMaxHp = 100, opponentHp = 100, opponentMaxHp = 100)
            server.duels() += d; enc(view(d))
        }
        get("/api/duel/{id}") { enc(DuelDetail(view(server.duels().firstOrNull { it.id == str("id") } ?: refuse("Düello bulunamadı.", 404)))) }
        post("/api/duel/{id}/{action}") {
            val d = server.duels().firstOrNull { it.id == str("id") && (it.challengerId == me.id || it.opponentId == me.id) } ?: refuse("Düello bulunamadı.", 404)
            val mineOpp = d.opponentId == me.id
            val other = server.playerById(if (mineOpp) d.challengerId else d.opponentId)
            val n = when (str("action")) {
                "accept" -> { if (!mineOpp || d.status != "Invited") refuse("Bu davet kabul edilemez."); if (other.ch.gold < d.stake) refuse("Rakibin altını yetmiyor.")
                    me.pay(d.stake); other.pay(d.stake); d.copy(status = "Active", acceptedAt = now(), turnCharacterId = d.challengerId, turnNo = 1) }
                "decline" -> { if (!mineOpp || d.status != "Invited") refuse("Reddedilecek davet yok."); d.copy(status = "Declined") }
                "cancel" -> { if (mineOpp || d.status != "Invited") refuse("Geri alınacak davet yok."); d.copy(status = "Cancelled") }
                "forfeit" -> { if (d.status != "Active") refuse("Düello aktif değil."); other.earn(2 * d.stake); d.copy(status = "Finished", winnerId = other.id, endReason = "forfeit", winnerGets = 2 * d.stake) }
                "turn" -> return@post enc(DuelTurnStart(listOf(listOf(0, 1, 2)), duel = view(d)))
                "submit" -> { if (d.status != "Active" || d.turnCharacterId != me.id) refuse("Sıra sende değil.")
                    val hp = if (mineOpp) d.challengerHp - 50 else d.opponentHp - 50
                    val fin = hp <= 0; if (fin) me.earn(2 * d.stake)
                    val nd = (if (mineOpp) d.copy(challengerHp = hp) else d.copy(opponentHp = hp)).copy(turnCharacterId = other.id, turnNo = d.turnNo + 1,
                        status = if (fin) "Finished" else "Active", winnerId = if (fin) me.id else null, winnerGets = if (fin) 2 * d.stake else 0)
                    server.duels()[server.duels().indexOf(d)] = nd; return@post enc(DuelTurnResult(1.0, 50, finished = fin, duel = view(nd)))
                }
                else -> refuse("Bilinmeyen işlem.", 404)
            }
            server.duels()[server.duels().indexOf(d)] = n; enc(view(n))
        }

        get("/api/league") { enc(league()) }
        post("/api/league/join") {
            if (me.extra["league"] != null) refuse("Zaten bir turnuvadasın.")
            val t = tiers.firstOrNull { it.tier == int("tier") } ?: refuse("Lig bulunamadı.", 404); me.pay(t.entry)
            me.extra["league"] = LeagueTournament(server.nextId("t"), int("size", 4), t.tier, t.name, t.entry, t.entry, "Open", joined = 1, createdAt = now(),
                entries = listOf(LeagueEntryRow(me.id, me.name, 0)))
            enc(league())
        }
        post("/api/league/leave") { val t = me.extra.remove("league") as LeagueTournament? ?: refuse("Bir turnuvada değilsin."); me.earn(t.entry); enc(league()) }
    }
}

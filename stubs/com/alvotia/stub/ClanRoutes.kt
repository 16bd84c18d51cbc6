// Stand-in for the game's server (not part of this project): clans (members, requests, treasury,
// depot, kitchen, clan boss, clan wars) kept in memory per world, in their plainest working form.
package com.alvotia.stub

import com.alvotia.app.data.BossRaid
import com.alvotia.app.data.ClanBossInfo
import com.alvotia.app.data.ClanBrief
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.ClanLogRow
import com.alvotia.app.data.ClanMemberRow
import com.alvotia.app.data.ClanRequestRow
import com.alvotia.app.data.ClanWarDetail
import com.alvotia.app.data.ClanWarRow
import com.alvotia.app.data.ClanWarsData
import com.alvotia.app.data.Item
import com.alvotia.app.data.Kitchen
import com.alvotia.app.data.MyClan
import com.alvotia.app.data.WarResult
import java.time.Instant

object ClanRoutes : Routes {
    class Clan(val id: String, val world: Int, var name: String, var desc: String, var icon: Int, var leader: Player) {
        val members = mutableListOf(leader); val perms = mutableMapOf<String, Int>()
        var gold = 0L; var homeLevel = 1; var depotSlots = 5; var points = 0
        val depot = mutableListOf<Item>(); val log = mutableListOf<ClanLogRow>(); val requests = mutableListOf<ClanRequestRow>()
        val raids = mutableMapOf<String, BossRaid>(); val wars = mutableListOf<ClanWarRow>()
        fun brief() = ClanBrief(id, name, icon, desc, homeLevel, members.size, 5 * homeLevel, points, leader.name)
        fun note(t: String) { log.add(0, ClanLogRow(t, Instant.now().toString())) }
    }

    private fun GameServer.clans() = extra.of("clans") { mutableListOf<Clan>() }
    private fun Call.clanOrNull() = server.clans().firstOrNull { it.id == me.extra["clanId"] }
    private fun Call.clan() = clanOrNull() ?: refuse("Bir klanda değilsin.")
    private fun Call.lead() = clan().also { if (it.leader !== me) refuse("Bunu sadece lider yapabilir.", 403) }
    private fun Call.member(c: Clan, k: String = "characterId") = c.members.firstOrNull { it.id == str(k) } ?: refuse("Üye bulunamadı.", 404)
    private fun Call.request(c: Clan?) = (c?.requests ?: server.clans().flatMap { it.requests }).firstOrNull { it.id == long("requestId") } ?: refuse("İstek bulunamadı.", 404)
    private fun join(c: Clan, p: Player) {
        if (p.extra["clanId"] != null) refuse("Oyuncu zaten bir klanda.")
        if (c.members.size >= 5 * c.homeLevel) refuse("Klan dolu.")
        c.members += p; p.extra["clanId"] = c.id; c.requests.removeIf { it.playerId == p.id }; c.note("${p.name} klana katıldı")
    }
    private fun Call.myClan(): String {
        val c = clanOrNull(); val reqs = server.clans().filter { it.world == world }.flatMap { cl -> cl.requests.map { it.copy(clanId = cl.id, clanName = cl.name, clanIcon = cl.icon) } }.filter { it.playerId == me.id }
        return enc(MyClan(c?.let { ClanDetail(it.brief(), it.gold, it.depotSlots, it.depot.size, if (it.leader === me) "Leader" else "Member", it.perms[me.id] ?: 0,
            1000L * it.homeLevel, 500, it.members.map { m -> ClanMemberRow(m.id, m.name, m.ch.level, role = if (m === it.leader) "Leader" else "Member", perms = it.perms[m.id] ?: 0) },
            if (it.leader === me) it.requests.filter { r -> r.kind == "application" } else emptyList(), it.log.take(30), it.depot) },
            reqs.filter { it.kind == "invite" }, reqs.filter { it.kind == "application" }))
    }
    private fun Call.wars(c: Clan) = ClanWarsData(server.clans().flatMap { it.wars }.filter { it.targetId == c.id && it.status == "Pending" },
        c.wars.filter { it.status == "Pending" }, server.clans().flatMap { it.wars }.filter { (it.challengerId == c.id || it.targetId == c.id) && it.status != "Pending" }.map { it.copy(mine = true) },
        clanGold = c.gold)
    private fun Call.war() = server.clans().flatMap { it.wars }.firstOrNull { it.id == str("warId") } ?: refuse("Savaş bulunamadı.", 404)
    private fun Call.setWar(w: ClanWarRow) = server.clans().first { it.id == w.challengerId }.wars.replaceAll { if (it.id == w.id) w else it }

    override fun GameServer.install() {
        get("/api/clan") { myClan() }
        post("/api/clan/create") {
            if (clanOrNull() != null) refuse("Zaten bir klandasın.")
            val n = str("name")?.trim().orEmpty(); if (n.length !in 3..20) refuse("Klan adı 3-20 karakter olmalı.")
            if (server.clans().any { it.world == world && it.name.equals(n, true) }) refuse("Bu klan adı alınmış.", 409)
            me.pay(200); val c = Clan(server.nextId("c"), world, n, str("description").orEmpty(), int("iconId"), me)
            server.clans() += c; me.extra["clanId"] = c.id; c.note("${me.name} klanı kurdu"); myClan()
        }
        post("/api/clan/edit") { val c = lead(); c.desc = str("description").orEmpty(); c.icon = int("iconId"); myClan() }
        get("/api/clan/search") { val q = str("q").orEmpty(); enc(server.clans().filter { it.world == world && it.name.contains(q, true) }.map { it.brief() }) }
        get("/api/clan/ranking") { enc(server.clans().filter { it.world == world }.sortedByDescending { it.points }.map { it.brief() }) }
        post("/api/clan/apply") {
            if (clanOrNull() != null) refuse("Zaten bir klandasın.")
            val c = server.clans().firstOrNull { it.id == str("clanId") } ?: refuse("Klan bulunamadı.", 404)
            if (c.requests.none { it.playerId == me.id }) c.requests += ClanRequestRow(server.nextId("").toLong(), me.id, me.name, me.ch.level, kind = "application", at = Instant.now().toString())
            myClan()
        }
        post("/api/clan/request/drop") { val r = request(null); if (r.playerId != me.id) refuse("İstek bulunamadı.", 404); server.clans().forEach { it.requests.remove(r) }; myClan() }
        post("/api/clan/invite") {
            val c = lead(); val p = server.players(world).firstOrNull { it.id == str("characterId") } ?: refuse("Oyuncu bulunamadı.", 404)
            if (p.extra["clanId"] != null) refuse("Oyuncu zaten bir klanda.")
            c.requests += ClanRequestRow(server.nextId("").toLong(), p.id, p.name, p.ch.level, kind = "invite", at = Instant.now().toString()); myClan()
        }
        post("/api/clan/invite/accept") {
            val r = request(null).takeIf { it.playerId == me.id && it.kind == "invite" } ?: refuse("Davet bulunamadı.", 404)
            join(server.clans().first { r in it.requests }, me); myClan()
        }
        post("/api/clan/application/answer") {
            val c = lead(); val r = request(c); c.requests.remove(r)
            if (bool("accept")) join(c, server.playerById(r.playerId)); myClan()
        }
        post("/api/clan/leave") {
            val c = clan(); if (c.leader === me && c.members.size > 1) refuse("Önce liderliği devret.")
            c.members.remove(me); me.extra.remove("clanId"); if (c.members.isEmpty()) server.clans().remove(c) else c.note("${me.name} klandan ayrıldı"); myClan()
        }
        post("/api/clan/kick") { val c = lead(); val m = member(c); if (m === me) refuse("Kendini atamazsın."); c.members.remove(m); m.extra.remove("clanId"); c.note("${m.name} atıldı"); myClan() }
        post("/api/clan/transfer") { val c = lead(); c.leader = member(c); c.note("Liderlik ${c.leader.name} oyuncusuna geçti"); myClan() }
        post("/api/clan/disband") { val c = lead(); c.members.forEach { it.extra.remove("clanId") }; server.clans().remove(c); myClan() }
        post("/api/clan/perms") { val c = lead(); c.perms[member(c).id] = int("perms"); myClan() }
        post("/api/clan/donate") {
            val c = clan(); val n = long("amount"); if (n <= 0) refuse("Geçersiz miktar.")
            me.pay(n); c.gold += n; c.points += (n / 100).toInt(); c.note("${me.name} $n altın bağışladı"); myClan()
        }
        post("/api/clan/home/upgrade") { val c = lead(); val cost = 1000L * c.homeLevel; if (c.gold < cost) refuse("Klan kasasında yeterli altın yok."); c.gold -= cost; c.homeLevel++; myClan() }
        post("/api/clan/depot/slots") { val c = lead(); if (c.gold < 500) refuse("Klan kasasında yeterli altın yok."); c.gold -= 500; c.depotSlots += 5; myClan() }
        post("/api/clan/depot/put") {
            val c = clan(); val i = me.item(str("itemId")); if (i.locked || i.equipped) refuse("Bu eşya depoya konamaz.")
            if (c.depot.size >= c.depotSlots) refuse("Klan deposu dolu.")
            me.items.remove(i); c.depot += i.copy(location = "clan"); myClan()
        }
        post("/api/clan/depot/give") {
            val c = lead(); val i = c.depot.firstOrNull { it.id == str("itemId") } ?: refuse("Eşya depoda yok.", 404)
            val m = member(c); c.depot.remove(i); m.items += i.copy(location = "inventory"); myClan()
        }
        get("/api/clan/kitchen") { clan(); enc(Kitchen(clanGold = clan().gold)) }
        for (k in listOf("craft", "depot", "claim")) post("/api/clan/kitchen/$k") { enc(Kitchen(clanGold = clan().gold)) }
        post("/api/clan/kitchen/self") { clan(); me.pay(100); enc(Kitchen(clanGold = clan().gold)) }
        get("/api/clan/boss") { val c = clan(); enc(ClanBossInfo("Klan Golemi", c.homeLevel, canRaid = me.extra["clanRaid"] == null)) }
        post("/api/clan/boss/attack") {
            val c = clan(); if (me.extra["clanRaid"] != null) refuse("Bugün zaten saldırdın."); me.extra["clanRaid"] = true
            enc(BossRaid(server.nextId("raid"), "Klan Golemi", c.homeLevel, 100_000, damagePct = 10.0, rounds = 3, text = "Golem sarsıldı.").also { c.raids[it.id] = it })
        }
        get("/api/clan/boss/raid/{id}") { enc(clan().raids[str("id")] ?: refuse("Kayıt bulunamadı.", 404)) }
        get("/api/clan/wars") { enc(wars(clan())) }
        post("/api/clan/war/challenge") {
            val c = lead(); val t = server.clans().firstOrNull { it.id == str("targetClanId") && it !== c } ?: refuse("Klan bulunamadı.", 404)
            val stake = long("stake"); if (c.gold < stake) refuse("Klan kasasında yeterli altın yok.")
            c.wars += ClanWarRow(server.nextId("w"), c.id, c.name, c.icon, t.id, t.name, t.icon, int("mode", 1), stake, "Pending", Instant.now().toString()); enc(wars(c))
        }
        post("/api/clan/war/accept") {
            val c = lead(); val w = war(); if (w.targetId != c.id || w.status != "Pending") refuse("Bu meydan okuma kabul edilemez.")
            val a = server.clans().first { it.id == w.challengerId }; if (c.gold < w.stake || a.gold < w.stake) refuse("Klan kasasında yeterli altın yok.")
            a.gold -= w.stake; c.gold += w.stake
            setWar(w.copy(status = "Resolved", resolvedAt = Instant.now().toString(), winnerClanId = c.id, bWins = 1)); enc(wars(c))
        }
        post("/api/clan/war/decline") { val c = lead(); val w = war(); if (w.targetId != c.id) refuse("Savaş bulunamadı.", 404); setWar(w.copy(status = "Declined")); enc(wars(c)) }
        post("/api/clan/war/cancel") { val c = lead(); val w = war(); if (w.challengerId != c.id) refuse("Savaş bulunamadı.", 404); setWar(w.copy(status = "Cancelled")); enc(wars(c)) }
        get("/api/clan/war/{warId}") { val w = war(); enc(ClanWarDetail(w, if (w.status == "Resolved") WarResult(w.mode, "B", w.aWins, w.bWins) else null)) }
    }
}

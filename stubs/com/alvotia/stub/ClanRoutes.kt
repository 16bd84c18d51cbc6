// Stand-in for the game's server (not part of this project): clans with members, requests, home,
// depot, kitchen, clan chat, clan wars and the clan boss, kept in memory per world.
package com.alvotia.stub

import com.alvotia.app.data.BossRaid
import com.alvotia.app.data.ChatData
import com.alvotia.app.data.ChatMsg
import com.alvotia.app.data.ClanBossInfo
import com.alvotia.app.data.ClanBossRaidBrief
import com.alvotia.app.data.ClanBrief
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.ClanLogRow
import com.alvotia.app.data.ClanMemberRow
import com.alvotia.app.data.ClanRequestRow
import com.alvotia.app.data.ClanWarDetail
import com.alvotia.app.data.ClanWarRow
import com.alvotia.app.data.ClanWarsData
import com.alvotia.app.data.DamageRow
import com.alvotia.app.data.Item
import com.alvotia.app.data.Kitchen
import com.alvotia.app.data.KitchenBuff
import com.alvotia.app.data.MyClan
import com.alvotia.app.data.RaidFighter
import com.alvotia.app.data.WarDuelRow
import com.alvotia.app.data.WarFighterRow
import com.alvotia.app.data.WarResult
import java.time.Instant

object ClanRoutes : Routes {
    private val capacity = listOf(5, 10, 20, 30, 40)
    private val buffs = listOf(KitchenBuff(1, "Güç çorbası", "güç", 10, 300), KitchenBuff(2, "Altın pilavı", "altın", 15, 500))

    class Member(val p: Player, var role: String, var perms: Int, var donated: Long = 0)
    class Clan(val id: String, var name: String, var desc: String, var icon: Int, val world: Int) {
        var home = 1; var gold = 0L; var slots = 10; var points = 0; var warDay = ""
        var bossLevel = 1; var bossHp = 100.0; var defeated = 0; var raidDay = ""
        val members = mutableListOf<Member>(); val log = mutableListOf<ClanLogRow>(); val depot = mutableListOf<Item>()
        val kitchen = mutableMapOf<Int, Int>(); val kDepot = mutableMapOf<Int, Int>(); val chat = mutableListOf<ChatMsg>()
        val raids = mutableListOf<BossRaid>(); val damage = mutableMapOf<String, Long>()
        fun log(t: String) = log.add(0, ClanLogRow(t, Instant.now().toString()))
        fun brief() = ClanBrief(id, name, icon, desc, home, members.size, capacity[home - 1], points, members.first { it.role == "Leader" }.p.name)
    }
    class War(val row: ClanWarRow, val fighters: List<String>, var result: WarResult? = null)

    private val GameServer.clans get() = extra.of("clans") { mutableListOf<Clan>() }
    private val GameServer.reqs get() = extra.of("clanReqs") { mutableListOf<ClanRequestRow>() }
    private val GameServer.wars get() = extra.of("clanWars") { mutableListOf<War>() }
    private val GameServer.claims get() = extra.of("kitchenClaims") { mutableMapOf<String, String>() }
    private fun today() = Instant.now().toString().take(10)

    private fun Call.clanOf(p: Player) = server.clans.firstOrNull { c -> c.members.any { it.p === p } }
    private fun Call.mine() = clanOf(me) ?: refuse("Bir klanda değilsin.")
    private fun Clan.m(p: Player) = members.first { it.p === p }
    private fun Call.need(bit: Int) = mine().also { c -> val m = c.m(me); if (m.role != "Leader" && m.perms and bit == 0) refuse("Bu işlem için yetkin yok.", 403) }
    private fun Call.member(c: Clan) = c.members.firstOrNull { it.p.id == str("characterId") } ?: refuse("Üye bulunamadı.", 404)
    private fun Call.req(id: Long = long("requestId")) = server.reqs.firstOrNull { it.id == id } ?: refuse("Talep bulunamadı.", 404)
    private fun Call.join(c: Clan, p: Player) {
        if (clanOf(p) != null) refuse("Oyuncu zaten bir klanda.")
        if (c.members.size >= capacity[c.home - 1]) refuse("Klan dolu.")
        c.members += Member(p, "Member", 0); server.reqs.removeAll { it.playerId == p.id }; c.log("${p.name} klana katıldı")
    }

    private fun Call.detail(c: Clan): ClanDetail {
        val m = c.m(me)
        val rows = c.members.map { ClanMemberRow(it.p.id, it.p.name, it.p.ch.level, role = it.role, perms = it.perms, online = true, donated = it.donated) }
        return ClanDetail(c.brief(), c.gold, c.slots, c.depot.size, m.role, if (m.role == "Leader") 255 else m.perms,
            if (c.home < 5) 10_000L * c.home else 0, 2_000L * (c.slots / 10), rows,
            server.reqs.filter { it.clanId == c.id && it.kind == "Application" }, c.log, c.depot)
    }
    private fun Call.my() = enc(MyClan(clanOf(me)?.let { detail(it) },
        server.reqs.filter { it.playerId == me.id && it.kind == "Invite" }, server.reqs.filter { it.playerId == me.id && it.kind == "Application" }))
    private fun Call.kitchen(): String {
        val c = mine(); val m = c.m(me)
        return enc(Kitchen(buffs.map { b ->
            b.copy(kitchen = c.kitchen[b.id] ?: 0, depot = c.kDepot[b.id] ?: 0, canClaimToday = server.claims["${me.id}/${b.id}"] != today(),
                myUntil = server.claims["${me.id}/${b.id}"]?.let { Instant.now().plusSeconds(12 * 3600).toString() })
        }, 12, c.gold, m.role == "Leader" || m.perms and 64 != 0))
    }
    private fun Call.eat(id: Int) {
        if (server.claims["${me.id}/$id"] == today()) refuse("Bugün bu yemeği aldın.")
        server.claims["${me.id}/$id"] = today()
    }
    private fun Call.wars(): String {
        val c = mine(); val ws = server.wars.filter { it.row.challengerId == c.id || it.row.targetId == c.id }.map { w -> w.row.copy(mine = w.row.challengerId == c.id) }
        return enc(ClanWarsData(ws.filter { it.status == "Pending" && !it.mine }, ws.filter { it.status == "Pending" && it.mine },
            ws.filter { it.status != "Pending" }.reversed(), c.warDay == today(), c.gold))
    }
    private fun Call.war(status: String, byTarget: Boolean): War {
        val c = need(32); val w = server.wars.firstOrNull { it.row.id == str("warId") && it.row.status == "Pending" } ?: refuse("Savaş bulunamadı.", 404)
        if ((if (byTarget) w.row.targetId else w.row.challengerId) != c.id) refuse("Bu savaş senin değil.", 403)
        return w.also { if (status != "Resolved") server.clans.first { it.id == w.row.challengerId }.gold += w.row.stake }
    }
    private fun fighters(c: Clan, ids: List<String>) = ids.map { id -> c.members.first { it.p.id == id }.p }
        .map { WarFighterRow(it.id, it.name, it.ch.level, power = it.ch.power, maxHealth = it.ch.maxHealth) }

    override fun GameServer.install() {
        get("/api/clan") { my() }
        post("/api/clan/create") {
            val n = str("name")?.trim().orEmpty()
            if (clanOf(me) != null) refuse("Zaten bir klandasın.")
            if (me.ch.level < 10) refuse("Klan kurmak için Sv10 gerekir.")
            if (n.length !in 3..20) refuse("Ad 3-20 karakter olmalı.")
            if (server.clans.any { it.world == world && it.name.equals(n, true) }) refuse("Bu klan adı alınmış.", 409)
            me.pay(20_000)
            server.clans += Clan(server.nextId("c"), n, str("description").orEmpty(), int("iconId"), world).also { it.members += Member(me, "Leader", 255); it.log("Klan kuruldu") }
            server.reqs.removeAll { it.playerId == me.id }; my()
        }
        post("/api/clan/edit") { need(4).apply { desc = str("description").orEmpty(); icon = int("iconId") }; my() }
        get("/api/clan/search") {
            val q = str("q").orEmpty()
            enc(server.clans.filter { it.world == world && it.name.contains(q, true) }.map { it.brief() })
        }
        get("/api/clan/ranking") { enc(server.clans.filter { it.world == world }.sortedByDescending { it.points }.map { it.brief() }) }
        post("/api/clan/apply") {
            val c = server.clans.firstOrNull { it.id == str("clanId") } ?: refuse("Klan bulunamadı.", 404)
            if (clanOf(me) != null) refuse("Zaten bir klandasın.")
            val mine = server.reqs.filter { it.playerId == me.id && it.kind == "Application" }
            if (mine.any { it.clanId == c.id }) refuse("Bu klana zaten başvurdun.")
            if (mine.size >= 5) refuse("En fazla 5 başvuru yapabilirsin.")
            server.reqs += ClanRequestRow(server.ids(), me.id, me.name, me.ch.level, 0, "Application", Instant.now().toString(), c.id, c.name, c.icon, status = "Bekliyor")
            my()
        }
        post("/api/clan/invite") {
            val c = need(1); val p = server.playerById(str("characterId"))
            if (clanOf(p) != null) refuse("Oyuncu zaten bir klanda.")
            server.reqs += ClanRequestRow(server.ids(), p.id, p.name, p.ch.level, 0, "Invite", Instant.now().toString(), c.id, c.name, c.icon)
            my()
        }
        post("/api/clan/request/drop") {
            val r = req(); if (r.playerId != me.id) need(1).takeIf { it.id == r.clanId } ?: refuse("Bu talep senin değil.", 403)
            server.reqs.remove(r); my()
        }
        post("/api/clan/invite/accept") {
            val r = req().takeIf { it.playerId == me.id && it.kind == "Invite" } ?: refuse("Davet bulunamadı.", 404)
            join(server.clans.first { it.id == r.clanId }, me); my()
        }
        post("/api/clan/application/answer") {
            val c = need(1); val r = req().takeIf { it.clanId == c.id && it.kind == "Application" } ?: refuse("Başvuru bulunamadı.", 404)
            if (bool("accept")) join(c, server.playerById(r.playerId)) else server.reqs.remove(r)
            my()
        }
        post("/api/clan/leave") {
            val c = mine(); if (c.m(me).role == "Leader") refuse("Lider klandan ayrılamaz; liderliği devret ya da klanı dağıt.")
            c.members.remove(c.m(me)); c.log("${me.name} klandan ayrıldı"); my()
        }
        post("/api/clan/kick") {
            val c = need(2); val m = member(c); if (m.role == "Leader" || m.p === me) refuse("Bu üye atılamaz.")
            c.members.remove(m); c.log("${m.p.name} klandan atıldı"); my()
        }
        post("/api/clan/transfer") {
            val c = mine(); if (c.m(me).role != "Leader") refuse("Yalnız lider devredebilir.", 403)
            member(c).role = "Leader"; c.m(me).role = "Officer"; my()
        }
        post("/api/clan/disband") {
            val c = mine(); if (c.m(me).role != "Leader") refuse("Yalnız lider dağıtabilir.", 403)
            if (c.members.size > 1 || c.depot.isNotEmpty()) refuse("Klanda başka üye ya da depoda eşya var.")
            server.clans.remove(c); server.reqs.removeAll { it.clanId == c.id }; my()
        }
        post("/api/clan/perms") {
            val c = need(128); val m = member(c); if (m.role == "Leader") refuse("Liderin yetkisi değişmez.")
            m.role = if (int("role") == 1) "Officer" else "Member"; m.perms = int("perms"); my()
        }
        post("/api/clan/donate") {
            val c = mine(); val a = long("amount"); if (a < 100) refuse("En az 100 altın.")
            me.pay(a); c.gold += a; c.m(me).donated += a; c.log("${me.name} $a altın bağışladı"); my()
        }
        post("/api/clan/home/upgrade") {
            val c = need(8); val cost = 10_000L * c.home
            if (c.home >= 5) refuse("Ana ev en üst seviyede.")
            if (c.gold < cost) refuse("Kasada yeterli altın yok.")
            c.gold -= cost; c.home++; c.log("Ana ev Sv${c.home} oldu"); my()
        }
        post("/api/clan/depot/slots") {
            val c = need(16); val cost = 2_000L * (c.slots / 10)
            if (c.gold < cost) refuse("Kasada yeterli altın yok.")
            c.gold -= cost; c.slots += 10; my()
        }
        post("/api/clan/depot/put") {
            val c = mine(); val i = me.item(str("itemId"))
            if (i.equipped || i.locked) refuse("Takılı ya da kilitli eşya bırakılamaz.")
            if (c.depot.size >= c.slots) refuse("Depo dolu.")
            me.items.remove(i); c.depot += i.copy(location = "clan"); c.log("${me.name} depoya ${i.name} bıraktı"); my()
        }
        post("/api/clan/depot/give") {
            val c = need(16); val i = c.depot.firstOrNull { it.id == str("itemId") } ?: refuse("Eşya depoda yok.", 404); val m = member(c)
            c.depot.remove(i); m.p.items += i.copy(location = "inventory"); c.log("${m.p.name} depodan ${i.name} aldı"); my()
        }

        get("/api/clan/kitchen") { kitchen() }
        post("/api/clan/kitchen/craft") {
            val c = need(64); val b = buffs.firstOrNull { it.id == int("buffId") } ?: refuse("Yemek yok.", 404); val n = int("count", 1)
            if (c.gold < b.cost * n) refuse("Kasada yeterli altın yok.")
            c.gold -= b.cost * n; c.kitchen.merge(b.id, n, Int::plus); kitchen()
        }
        post("/api/clan/kitchen/depot") {
            val c = need(64); val id = int("buffId"); val n = minOf(int("count"), c.kitchen[id] ?: 0)
            c.kitchen[id] = (c.kitchen[id] ?: 0) - n; c.kDepot.merge(id, n, Int::plus); kitchen()
        }
        post("/api/clan/kitchen/claim") {
            val c = mine(); val id = int("buffId"); if ((c.kDepot[id] ?: 0) <= 0) refuse("Depoda bu yemek yok.")
            eat(id); c.kDepot[id] = c.kDepot[id]!! - 1; kitchen()
        }
        post("/api/clan/kitchen/self") {
            mine(); val b = buffs.firstOrNull { it.id == int("buffId") } ?: refuse("Yemek yok.", 404)
            if (server.claims["${me.id}/${b.id}"] == today()) refuse("Bugün bu yemeği aldın.")
            me.pay(b.cost); eat(b.id); kitchen()
        }

        get("/api/chat/clan") { enc(ChatData(mine().chat.map { it.copy(mine = it.fromId == me.id) })) }
        post("/api/chat/clan") {
            val t = str("text")?.trim().orEmpty(); if (t.isEmpty()) refuse("Mesaj boş.")
            enc(ChatMsg(server.ids(), me.id, me.name, text = t, at = Instant.now().toString()).also { mine().chat += it }.copy(mine = true))
        }

        get("/api/clan/wars") { wars() }
        post("/api/clan/war/challenge") {
            val c = need(32); val t = server.clans.firstOrNull { it.id == str("targetClanId") && it !== c } ?: refuse("Rakip klan bulunamadı.", 404)
            val f = list("fighters"); val stake = long("stake")
            if (f.size !in 1..5) refuse("1 ile 5 kişi seç."); if (stake > c.gold) refuse("Kasada yeterli altın yok.")
            if (c.warDay == today()) refuse("Klanın bugün zaten savaştı.")
            c.gold -= stake
            server.wars += War(ClanWarRow(server.nextId("w"), c.id, c.name, c.icon, t.id, t.name, t.icon, int("mode", 1), stake, "Pending",
                Instant.now().toString(), size = f.size), f)
            wars()
        }
        post("/api/clan/war/accept") {
            val w = war("Resolved", true); val t = mine(); val c = server.clans.first { it.id == w.row.challengerId }; val f = list("fighters")
            if (f.size != w.row.size) refuse("Tam ${w.row.size} kişi seç.")
            if (t.gold < w.row.stake) refuse("Kasada yeterli altın yok.")
            val a = fighters(c, w.fighters); val b = fighters(t, f)
            val duels = a.indices.map { i -> if (a[i].power >= b[i].power) WarDuelRow(i, i, "A", 40, 0, 3) else WarDuelRow(i, i, "B", 0, 40, 3) }
            val aw = duels.count { it.winner == "A" }; val bw = duels.size - aw
            val win = if (aw > bw) c else if (bw > aw) t else null
            t.gold -= w.row.stake; win?.let { it.gold += 2 * w.row.stake; it.points += 10 } ?: run { c.gold += w.row.stake; t.gold += w.row.stake }
            c.warDay = today(); t.warDay = today()
            w.result = WarResult(w.row.mode, if (win === c) "A" else if (win === t) "B" else "draw", aw, bw, a, b, duels)
            server.wars.remove(w); server.wars += War(w.row.copy(status = "Resolved", winnerClanId = win?.id, aWins = aw, bWins = bw,
                resolvedAt = Instant.now().toString()), w.fighters, w.result)
            wars()
        }
        post("/api/clan/war/decline") { val w = war("Declined", true); server.wars.remove(w); server.wars += War(w.row.copy(status = "Declined"), w.fighters); wars() }
        post("/api/clan/war/cancel") { val w = war("Cancelled", false); server.wars.remove(w); server.wars += War(w.row.copy(status = "Cancelled"), w.fighters); wars() }
        get("/api/clan/war/{id}") {
            val c = mine(); val w = server.wars.firstOrNull { it.row.id == str("id") } ?: refuse("Savaş bulunamadı.", 404)
            enc(ClanWarDetail(w.row.copy(mine = w.row.challengerId == c.id), w.result))
        }

        get("/api/clan/boss") {
            val c = mine(); val m = c.m(me)
            enc(ClanBossInfo("Taş Dev", c.bossLevel, c.bossHp, c.defeated, c.raidDay == today(), m.role == "Leader" || m.perms and 32 != 0, 5, 100_000L * c.bossLevel,
                "Klan puanı ve kasaya altın", c.raids.map { ClanBossRaidBrief(it.id, it.id, it.id, it.damagePct, it.defeated, it.fighters.map { f -> f.name }) },
                c.damage.entries.sortedByDescending { it.value }.mapIndexed { i, (id, d) ->
                    val p = server.playerById(id); DamageRow(i + 1, id, p.name, p.ch.level, damage = d, mine = p === me) }, 3600))
        }
        post("/api/clan/boss/attack") {
            val c = need(32); if (c.raidDay == today()) refuse("Bugün boss'a girildi.")
            val f = list("fighters").map { id -> c.members.firstOrNull { it.p.id == id }?.p ?: refuse("Üye bulunamadı.", 404) }
            if (f.size !in 1..5) refuse("1 ile 5 kişi seç.")
            val dmg = minOf(c.bossHp, 10.0 * f.size); val start = c.bossHp; c.bossHp -= dmg; c.raidDay = today()
            f.forEach { c.damage.merge(it.id, (dmg * 1000 / f.size).toLong(), Long::plus) }
            val r = BossRaid(server.nextId("r"), "Taş Dev", c.bossLevel, 100_000L * c.bossLevel, start, c.bossHp, dmg, c.bossHp <= 0, 3, false,
                f.map { RaidFighter(it.id, it.name, it.ch.level, maxHp = it.ch.maxHealth) }, f.map { dmg / f.size }, text = "Boss %${"%.1f".format(dmg)} can kaybetti.")
            if (c.bossHp <= 0) { c.defeated++; c.bossLevel++; c.bossHp = 100.0 }
            c.raids.add(0, r); enc(r)
        }
        get("/api/clan/boss/raid/{id}") { enc(mine().raids.firstOrNull { it.id == str("id") } ?: refuse("Giriş bulunamadı.", 404)) }
    }

    private fun GameServer.ids() = nextId("").toLong()
}

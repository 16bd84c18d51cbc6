// Stand-in for the game's server (not part of this project): maps, AFK, scout, bosses, world boss,
// arena, mine, achievements, ranking and reports, in their plainest
// working form from in-memory state.
package com.alvotia.stub

import com.alvotia.app.data.Achievement
import com.alvotia.app.data.AchievementsResponse
import com.alvotia.app.data.AfkEvent
import com.alvotia.app.data.AfkLog
import com.alvotia.app.data.AfkReport
import com.alvotia.app.data.AfkStatus
import com.alvotia.app.data.ArenaInfo
import com.alvotia.app.data.ArenaOpponent
import com.alvotia.app.data.ArenaRecent
import com.alvotia.app.data.BossFight
import com.alvotia.app.data.BossInfo
import com.alvotia.app.data.BossList
import com.alvotia.app.data.BossRaid
import com.alvotia.app.data.BossReward
import com.alvotia.app.data.Brief
import com.alvotia.app.data.ClaimResult
import com.alvotia.app.data.DamageRow
import com.alvotia.app.data.ManualBreak
import com.alvotia.app.data.ManualNode
import com.alvotia.app.data.MapInfo
import com.alvotia.app.data.MineInfo
import com.alvotia.app.data.RankRow
import com.alvotia.app.data.RaidFighter
import com.alvotia.app.data.RaidFrame
import com.alvotia.app.data.Ranking
import com.alvotia.app.data.ReportStatus
import com.alvotia.app.data.ScoutResult
import com.alvotia.app.data.WorldBossInfo

object PlayRoutes : Routes {
    private val maps = listOf(MapInfo(1, "Orman", 1, goldPerWin = 5), MapInfo(2, "Mağara", 5, goldPerWin = 12), MapInfo(3, "Çöl", 10, goldPerWin = 25))
    private val bosses = listOf(BossInfo(1, "Orman Devi", 3, 1, "Orman", hp = 500), BossInfo(2, "Mağara Ejderi", 8, 2, "Mağara", hp = 2000))
    private val mines = listOf(MineInfo(1, "Bakır Ocağı", 1, alwaysOpen = true), MineInfo(2, "Gümüş Ocağı", 10))

    /** Ends a finished AFK session: its gold is paid and it becomes the last session. */
    private fun Player.settleAfk(stop: Boolean = false) {
        val a = afk ?: return; if (!stop && afkLeft() > 0) return
        val used = a.budgetSeconds - afkLeft(); val wins = used / 60; val gold = wins * (maps.first { it.id == a.mapId }.goldPerWin).toLong()
        earn(gold); ch = ch.copy(afkSecondsLeft = maxOf(0, ch.afkSecondsLeft - used)); if (a.kind == 0) counted("kills", wins.toLong())
        lastAfk = a.copy(active = false, endReason = if (stop) "Stopped" else "Time", battles = wins, wins = wins, goldGained = gold,
            timeUsedSeconds = used, endedAt = java.time.Instant.now().toString()); afk = null
    }
    private fun Player.afkStatus(): AfkStatus { settleAfk()
        return AfkStatus(afk != null, afk?.copy(secondsLeft = afkLeft()), lastAfk, ch.afkSecondsLeft, ch.afkRenewPrice,
            Brief(ch.level, ch.xp, ch.gold, ch.health, ch.maxHealth, ch.potsInBelt, ch.potsInBag))
    }
    private fun Player.energy(k: String) = extra.of(k) { intArrayOf(5) }
    /** Uses one of the rights this counter holds, or refuses with [msg] when none is left. */
    private fun IntArray.spend(msg: String) { if (this[0] <= 0) refuse(msg); this[0]-- }
    /** World-boss entries open to the player: one (an entry every 2 days), and an extra one bought a week. */
    fun Player.worldBossEntries() = extra.of("worldBossEntries") { intArrayOf(1) }
    /** Moves the running AFK 30 minutes on (its fights and yield for that half hour count), once a session. */
    fun Player.afkMinus() {
        val a = afk ?: refuse("Aktif bir sefer yok."); if (a.adShortened) refuse("Bu seferde −30 dk kullanıldı.")
        afk = a.copy(adShortened = true); afkStartMs -= 1_800_000
    }
    private fun GameServer.raids() = extra.of("worldBossRaids") { mutableMapOf<String, BossRaid>() }
    private fun GameServer.bossDamage() = extra.of("worldBossDamage") { mutableMapOf<String, Long>() }

    override fun GameServer.install() {
        get("/api/maps") { enc(maps.map { it.copy(unlocked = me.ch.level >= it.requiredLevel) }) }
        get("/api/afk") { enc(me.afkStatus()) }
        post("/api/afk/start") {
            me.settleAfk(); if (me.afk != null) refuse("Zaten bir seferdesin.")
            val mine = mines.firstOrNull { it.id == int("kind") }
            val m = maps.firstOrNull { it.id == int("mapId", 1) } ?: maps.first().takeIf { mine != null } ?: refuse("Harita bulunamadı.", 404)
            if (me.ch.level < m.requiredLevel) refuse("Bu harita henüz kilitli.")
            val budget = minOf(int("seconds", me.ch.afkSecondsLeft), me.ch.afkSecondsLeft); if (budget <= 0) refuse("AFK süren kalmadı.")
            me.afk = AfkReport(server.nextId("afk"), m.id, m.name, true, budgetSeconds = budget, kind = int("kind"), mineName = mine?.name); me.afkStartMs = System.currentTimeMillis()
            enc(me.afkStatus())
        }
        post("/api/afk/stop") { if (me.afk == null) refuse("Aktif bir sefer yok."); me.settleAfk(stop = true); enc(me.afkStatus()) }
        get("/api/afk/log") {
            val s = me.afk ?: me.lastAfk; val n = me.afk?.let { (it.budgetSeconds - me.afkLeft()) / 60 } ?: s?.battles ?: 0
            val gold = maps.firstOrNull { it.id == s?.mapId }?.goldPerWin ?: 0
            enc(AfkLog(s?.mapName ?: "", me.afk != null, s?.kind ?: 0, n, n, 0, s?.xpGained ?: 0, s?.goldGained ?: 0, List(n) { AfkEvent((it + 1) * 60, "Kurt", true, gold = gold, rounds = 3) }))
        }
        post("/api/scout/use") { me.pay(30); enc(ScoutResult("${maps.firstOrNull { it.id == int("mapId") }?.name ?: "Harita"} keşfedildi.")) }

        get("/api/boss") { enc(BossList(bosses.map { it.copy(unlocked = me.ch.level >= it.level - 2, wins = me.extra.of("bossWins${it.id}") { intArrayOf(0) }[0]) }, me.energy("bossEnergy")[0])) }
        post("/api/boss/{id}/fight") {
            val b = bosses.firstOrNull { it.id == int("id") } ?: refuse("Boss bulunamadı.", 404)
            if (me.ch.level < b.level - 2) refuse("Bu boss henüz kilitli.")
            me.energy("bossEnergy").spend("Boss enerjin kalmadı.")
            val wins = me.extra.of("bossWins${b.id}") { intArrayOf(0) }; wins[0]++; me.counted("bosses", 1)
            val r = BossReward(1, 100L * b.level, firstWin = wins[0] == 1, text = "+${100 * b.level} altın, 1 sandık")
            me.earn(r.gold); me.crates[0] = me.crates[0].copy(count = me.crates[0].count + 1)
            enc(BossFight(server.nextId("fight"), b.id, b.name, b.level, true, 3, me.ch.maxHealth, me.ch.health, me.ch.health, b.hp, b.hp,
                rewards = r, energyLeft = me.energy("bossEnergy")[0], playerName = me.name))
        }
        get("/api/world-boss") {
            val dmg = server.bossDamage(); val hp = maxOf(0L, 1_000_000L - dmg.values.sum()); val mine = dmg[me.id] ?: 0
            val table = dmg.entries.sortedByDescending { it.value }.mapIndexed { i, (id, d) -> DamageRow(i + 1, id, server.playerById(id).name, damage = d, mine = id == me.id) }
            enc(WorldBossInfo("Kadim Ejder", 50, maxHp = 1_000_000, hp = hp, hpPct = hp / 10_000.0, myDamage = mine, myEntries = server.raids().values.count { r -> r.fighters.any { it.id == me.id } },
                canEnter = me.worldBossEntries()[0] > 0, participants = dmg.size, table = table, me = table.firstOrNull { it.mine }))
        }
        post("/api/world-boss/attack") {
            me.worldBossEntries().spend("Bugünkü giriş hakkın bitti.")
            val d = 1000L * me.ch.level; server.bossDamage().merge(me.id, d, Long::plus)
            val hp0 = 1_000_000L - server.bossDamage().values.sum() + d
            enc(BossRaid(server.nextId("raid"), "Kadim Ejder", 50, 1_000_000, hp0 / 10_000.0, (hp0 - d) / 10_000.0, d / 10_000.0, rounds = 3,
                fighters = listOf(RaidFighter(me.id, me.name, me.ch.level, maxHp = me.ch.maxHealth)),
                frames = (0..3).map { RaidFrame(it, hp0 - d * it / 3, listOf(me.ch.maxHealth), "Tur $it") }, text = "$d hasar verdin.").also { server.raids()[it.id] = it })
        }
        get("/api/world-boss/entry/{id}") { enc(server.raids()[str("id")] ?: refuse("Kayıt bulunamadı.", 404)) }

        get("/api/arena") {
            val npcs = listOf(ArenaOpponent("npc1", "Acemi Gladyatör", level = 1, npc = true, pointsIfWin = 10), ArenaOpponent("npc2", "Kıdemli Gladyatör", level = 5, npc = true, pointsIfWin = 15))
            val others = server.players(world).filter { it !== me }.take(3).map { ArenaOpponent(it.id, it.name, level = it.ch.level, pointsIfWin = 20) }
            val st = me.extra.of("arena") { ArenaInfo() }
            enc(st.copy(energy = me.energy("arenaEnergy")[0], opponents = npcs + others))
        }
        post("/api/arena/fight") {
            val id = str("opponentId"); me.energy("arenaEnergy").spend("Arena enerjin kalmadı."); me.counted("arena", 1)
            val name = if (id?.startsWith("npc") == true) "Gladyatör" else server.playerById(id).name
            val st = me.extra.of("arena") { ArenaInfo() }
            me.extra["arena"] = st.copy(rating = st.rating + 10, wins = st.wins + 1, recent = listOf(ArenaRecent(name, true, 10, java.time.Instant.now().toString(), false, id)) + st.recent)
            enc(BossFight(server.nextId("fight"), 0, name, won = true, rounds = 2, playerMaxHp = me.ch.maxHealth, playerStartHp = me.ch.health,
                playerEndHp = me.ch.health, energyLeft = me.energy("arenaEnergy")[0], playerName = me.name))
        }

        get("/api/mine") { enc(mines.map { it.copy(unlocked = it.alwaysOpen || me.ch.level >= it.requiredLevel) }) }
        get("/api/mine/manual/node") { enc(ManualNode(remaining = me.energy("manualLeft")[0] * 4, mineId = int("mineId", 1))) }
        post("/api/mine/manual/break") {
            me.energy("manualLeft").spend("Bugünkü kazı hakkın bitti.")
            me.ch = me.ch.copy(materials = me.ch.materials.copy(metal = me.ch.materials.metal + 1)); me.earn(10)
            enc(ManualBreak(10, mapOf("metal" to 1), ManualNode(remaining = me.energy("manualLeft")[0] * 4), me.energy("manualLeft")[0] * 4))
        }

        get("/api/achievements") {
            val claimed = me.extra.of("achClaimed") { mutableSetOf<String>() }
            // "İlk Adım": reached at level 2, then claimable once.
            val reached = if (me.ch.level >= 2) 1 else 0
            val a = Achievement("first_steps", "Gelişim", "İlk Adım", "Seviye 2'ye ulaş", progress = reached.toLong(), target = 1, tiersReached = reached,
                tiersClaimed = if ("first_steps" in claimed) 1 else 0, claimable = reached == 1 && "first_steps" !in claimed)
            enc(AchievementsResponse(1, reached, if (a.claimable) 1 else 0, me.ch.title, achievements = listOf(a)))
        }
        post("/api/achievements/{id}/claim") {
            if (str("id") != "first_steps" || me.ch.level < 2 || !me.extra.of("achClaimed") { mutableSetOf<String>() }.add("first_steps")) refuse("Alınacak ödül yok.")
            me.earn(50); enc(ClaimResult(1, 50))
        }
        post("/api/achievements/title") { me.ch = me.ch.copy(title = str("title")); "{}" }
        get("/api/ranking") {
            val tab = str("tab") ?: "power"
            val v = { p: Player -> when (tab) { "power" -> p.ch.power.toLong(); "arena" -> ((p.extra["arena"] as ArenaInfo?)?.rating ?: 1000).toLong(); "gold" -> p.ch.gold; else -> p.ch.level.toLong() } }
            val rows = server.players(world).sortedByDescending(v).mapIndexed { i, p -> RankRow(i + 1, p.name, level = p.ch.level, value = v(p), me = p === me, id = p.id) }
            enc(Ranking(tab, "S$world", rows, rows.firstOrNull { it.me }?.let { com.alvotia.app.data.RankMe(it.rank, it.value) }, rows.size))
        }
        get("/api/report/status") { enc(ReportStatus(canSend = me.extra["reported"] == null)) }
        post("/api/report") {
            if (me.extra["reported"] != null) refuse("Yeni bir bildirim için biraz bekle.")
            if ((str("text") ?: "").length !in 10..800) refuse("Metin 10-800 karakter olmalı.")
            me.extra["reported"] = str("text")!!; enc(ReportStatus(canSend = false))
        }
    }
}

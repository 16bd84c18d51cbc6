// Stand-in for the game's server (not part of this project): the seven-day login calendar, daily and
// weekly quests (chosen, moved by play, claimed, rerolled) and each world's weekly server goals,
// in their plainest working form from in-memory state.
package com.alvotia.stub

import com.alvotia.app.data.Daily
import com.alvotia.app.data.DailyClaimResult
import com.alvotia.app.data.DailyLogin
import com.alvotia.app.data.DailyLoginDay
import com.alvotia.app.data.DailyQuest
import com.alvotia.app.data.DailyReward
import com.alvotia.app.data.DamageRow
import com.alvotia.app.data.ServerGoalClaim
import com.alvotia.app.data.ServerGoalRow
import com.alvotia.app.data.ServerGoals
import com.alvotia.app.data.Weekly

/** Play the stand-in counts ("kills": AFK fights won, "bosses": boss wins, "arena": arena wins) moves the
 *  player's chosen quests of that kind and the world's server goals of it by [n]. */
fun Player.counted(kind: String, n: Long) { if (n > 0) with(DailyRoutes) {
    listOf(false, true).forEach { weekly -> saveQuests(weekly) { qs ->
        qs.map { if (it.chosen && !it.claimed && it.unit == units[kind]) it.copy(progress = minOf(it.target, it.progress + n)) else it } } }
    server.goalRows(world).filter { it.kind == kind }.forEach { server.shares(world).getOrPut(it.id) { mutableMapOf() }.merge(id, n, Long::plus) }
} }

object DailyRoutes : Routes {
    /** A quest's unit names the kind of play that moves it. */
    val units = mapOf("kills" to "canavar", "bosses" to "boss", "arena" to "zafer")
    private fun gold(n: Long) = DailyReward(n, text = "$n altın")
    private fun quest(title: String, kind: String, target: Long, g: Long) = DailyQuest(0, title, 0, target, units.getValue(kind), reward = gold(g), chosen = false)
    private val dailyPool = listOf(quest("5 canavar yen", "kills", 5, 50), quest("1 boss yen", "bosses", 1, 80), quest("1 arena savaşı kazan", "arena", 1, 60),
        quest("20 canavar yen", "kills", 20, 100), quest("3 arena savaşı kazan", "arena", 3, 120))
    private val weeklyPool = listOf(quest("100 canavar yen", "kills", 100, 500), quest("5 boss yen", "bosses", 5, 600))
    private fun List<DailyQuest>.slotted() = mapIndexed { i, q -> q.copy(slot = i + 1) }

    private fun now() = System.currentTimeMillis() / 1000
    private fun dayLeft() = (86_400 - now() % 86_400).toInt()
    /** Seconds to the next Monday 00:00 (UTC); day 0 of the epoch was a Thursday. */
    private fun weekLeft() = (604_800 - (now() + 3 * 86_400) % 604_800).toInt()

    fun Player.daily() = extra.of("daily") {
        Daily(DailyLogin(0, true, 1), dailyPool.take(3).slotted(), bonus = gold(150), choicesLeft = 3,
            weekly = Weekly(weeklyPool.take(1).slotted(), bonus = gold(400), choicesLeft = 1))
    }
    /** The reward of streak day [n]: 50 gold times its day in the calendar's week (1–6), 3 elmas on every 7th. */
    private fun loginReward(n: Int) = if (n % 7 == 0) DailyReward(diamonds = 3, text = "3 elmas") else gold(50L * (n % 7))
    /** The daily as the app reads it: the calendar's days, what can be chosen, what is done, the reset times. */
    private fun Daily.shown(): Daily {
        val today = if (login.claimable) login.streak + 1 else login.streak; val start = maxOf(0, today - 1) / 7 * 7
        val days = (1..7).map { DailyLoginDay(it, loginReward(start + it), claimed = start + it <= login.streak, today = start + it == today) }
        fun List<DailyQuest>.shown(left: Int) = map { it.copy(done = it.progress >= it.target, canChoose = !it.chosen && left > 0) }
        val w = weekly!!.run { copy(quests = quests.shown(choicesLeft), resetsInSeconds = weekLeft(), claimable = quests.count { it.progress >= it.target && !it.claimed }) }
        return copy(login = login.copy(days = days), quests = quests.shown(choicesLeft), resetsInSeconds = dayLeft(), weekly = w,
            claimable = quests.count { it.progress >= it.target && !it.claimed })
    }
    private fun Player.view() = daily().shown()

    /** Saves the daily (or [weekly]) quest list made by [f] from the current one, with [left] choices. */
    fun Player.saveQuests(weekly: Boolean, left: Int? = null, f: (List<DailyQuest>) -> List<DailyQuest>) {
        val d = daily(); val w = d.weekly!!
        extra["daily"] = if (weekly) d.copy(weekly = w.copy(quests = f(w.quests), choicesLeft = left ?: w.choicesLeft))
            else d.copy(quests = f(d.quests), choicesLeft = left ?: d.choicesLeft)
    }
    private fun Call.quest(weekly: Boolean) = me.daily().let { if (weekly) it.weekly!!.quests else it.quests }.firstOrNull { it.slot == int("slot") } ?: refuse("Görev bulunamadı.", 404)

    /** Puts another unfinished quest of its pool in the [weekly] quest's [slot]; the choice made there stays. */
    fun Player.reroll(weekly: Boolean, slot: Int?) = saveQuests(weekly) { qs ->
        val q = qs.firstOrNull { it.slot == slot } ?: refuse("Görev bulunamadı.", 404); if (q.progress >= q.target) refuse("Biten görev yenilenmez.")
        val next = (if (weekly) weeklyPool else dailyPool).first { p -> qs.none { it.title == p.title } }
        qs.map { if (it === q) next.copy(slot = q.slot, chosen = q.chosen) else it }
    }

    fun GameServer.goalRows(world: Int) = extra.of("goals$world") {
        listOf(ServerGoalRow(1, 1, "bosses", "Bossları yen", "Bu hafta dünyada 5 boss yenilsin", target = 5, minContribution = 1, reward = "100 altın"),
            ServerGoalRow(2, 2, "kills", "Canavar avı", "Bu hafta haritalarda 100 canavar yenilsin", target = 100, minContribution = 1, reward = "100 altın"))
    }
    /** Each goal's contributions by player id. */
    fun GameServer.shares(world: Int) = extra.of("goalShares$world") { mutableMapOf<Long, MutableMap<String, Long>>() }
    private fun Player.goalsClaimed() = extra.of("goalsClaimed") { mutableSetOf<Long>() }
    fun Player.goals() = ServerGoals(server.goalRows(world).map { g ->
        val shares = server.shares(world)[g.id].orEmpty(); val total = shares.values.sum(); val mine = shares[id] ?: 0; val claimed = g.id in goalsClaimed()
        g.copy(progress = total, mine = mine, status = if (total >= g.target) "Succeeded" else "Active", claimed = claimed,
            claimable = total >= g.target && !claimed && mine >= g.minContribution, endsInSeconds = weekLeft(),
            top = shares.entries.sortedByDescending { it.value }.take(3).mapIndexed { i, (pid, n) -> DamageRow(i + 1, pid, server.playerById(pid).name, damage = n, mine = pid == id) })
    }).let { it.copy(claimable = it.goals.count { g -> g.claimable }) }

    override fun GameServer.install() {
        get("/api/daily") { enc(me.view()) }
        post("/api/daily/login") {
            val d = me.daily(); if (!d.login.claimable) refuse("Bugünün ödülü zaten alındı.")
            val r = loginReward(d.login.streak + 1); me.earn(r.gold); me.acct.credits += r.diamonds
            me.extra["daily"] = d.copy(login = d.login.copy(streak = d.login.streak + 1, claimable = false, nextDay = d.login.nextDay + 1))
            enc(DailyClaimResult(r, me.view()))
        }
        fun Call.choose(weekly: Boolean): String {
            val q = quest(weekly); val left = me.daily().let { if (weekly) it.weekly!!.choicesLeft else it.choicesLeft }
            if (q.chosen || left <= 0) refuse("Seçim hakkın yok.")
            me.saveQuests(weekly, left - 1) { qs -> qs.map { if (it === q) it.copy(chosen = true) else it } }
            return enc(me.view())
        }
        fun Call.claim(weekly: Boolean): String {
            val q = quest(weekly); if (q.claimed) refuse("Bu ödül zaten alındı."); if (!q.chosen || q.progress < q.target) refuse("Görev henüz tamamlanmadı.")
            me.saveQuests(weekly) { qs -> qs.map { if (it === q) it.copy(claimed = true) else it } }; me.earn(q.reward.gold)
            return enc(DailyClaimResult(q.reward, me.view()))
        }
        fun Call.bonus(weekly: Boolean): String {
            val d = me.daily(); val w = d.weekly!!
            if (if (weekly) w.bonusClaimed else d.bonusClaimed) refuse("Bu ödül zaten alındı.")
            if ((if (weekly) w.quests else d.quests).any { !it.claimed }) refuse("Önce bütün görevleri tamamla.")
            val r = if (weekly) w.bonus else d.bonus; me.earn(r.gold)
            me.extra["daily"] = if (weekly) d.copy(weekly = w.copy(bonusClaimed = true)) else d.copy(bonusClaimed = true)
            return enc(DailyClaimResult(r, me.view()))
        }
        post("/api/daily/bonus") { bonus(false) }
        post("/api/daily/weekly/bonus") { bonus(true) } // before weekly/{slot}, which would take it
        post("/api/daily/quest/{slot}/choose") { choose(false) }
        post("/api/daily/weekly/{slot}/choose") { choose(true) }
        post("/api/daily/quest/{slot}") { claim(false) }
        post("/api/daily/weekly/{slot}") { claim(true) }

        get("/api/server-goals") { enc(me.goals()) }
        post("/api/server-goals/claim") {
            val g = me.goals().goals.firstOrNull { it.id == long("goalId") } ?: refuse("Hedef bulunamadı.", 404); if (!g.claimable) refuse("Bu hedef henüz tamamlanmadı.")
            me.earn(100); me.goalsClaimed() += g.id
            enc(ServerGoalClaim(me.goals(), "Ödül alındı: 100 altın"))
        }
    }
}

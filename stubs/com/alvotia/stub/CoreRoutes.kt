// Stand-in for the game's server (not part of this project): accounts and tokens, the character,
// nick and worlds, the widget summary, tutorial, profile, and the app update check and apk.
package com.alvotia.stub

import com.alvotia.app.data.ProfileInfo
import com.alvotia.app.data.TutorialDto
import com.alvotia.app.data.UpdateInfo
import com.alvotia.app.data.WidgetInfo
import com.alvotia.app.data.WorldInfo

object CoreRoutes : Routes {
    private val worlds = listOf(1 to "S1", 2 to "S2", 3 to "S3")

    private fun Call.nick(world: Int, p: com.alvotia.app.data.Character): com.alvotia.app.data.Character {
        val n = (str("name") ?: str("nick") ?: "").trim()
        if (n.length !in 3..16 || !n.all { it.isLetterOrDigit() || it == '_' } || n.all { it.isDigit() }) refuse("Geçersiz nick.")
        if (server.players(world).any { it.name.equals(n, true) }) refuse("Bu nick alınmış.", 409)
        return p.copy(name = n, needsNick = false)
    }

    override fun GameServer.install() {
        post("/api/auth/register", open = true) {
            val email = str("email")?.trim().orEmpty(); val pass = str("password").orEmpty()
            if ('@' !in email) refuse("Geçerli bir e-posta gir.")
            if (pass.length < 6) refuse("Şifre en az 6 karakter olmalı.")
            if (email in server.accounts) refuse("Bu e-posta zaten kayıtlı.", 409)
            server.issue(Account(server.nextId("a"), email, pass, server).also { server.accounts[email] = it })
        }
        post("/api/auth/login", open = true) {
            val a = server.accounts[str("email")?.trim()]?.takeIf { it.password == str("password") } ?: refuse("E-posta veya şifre hatalı.", 401)
            server.issue(a)
        }
        post("/api/auth/refresh", open = true) { server.issue(server.byRefresh[str("refreshToken")] ?: refuse("Oturum süresi doldu.", 401)) }

        get("/api/me") { enc(me.character()) }
        post("/api/me/nick") { if (!me.ch.needsNick) refuse("Nick zaten seçildi."); me.ch = nick(world, me.ch); enc(me.character()) }
        get("/api/me/profile") { enc(me.extra.of("profile") { ProfileInfo() }) }
        put("/api/me/profile") { enc(ProfileInfo(int("avatarId"), str("bio")).also { me.extra["profile"] = it }) }
        get("/api/worlds") {
            enc(worlds.map { (id, n) ->
                val p = acct.players[id]?.takeIf { !it.ch.needsNick }
                WorldInfo(id, n, activePlayers = server.players(id).size, myLevel = p?.ch?.level, myName = p?.name)
            })
        }
        post("/api/worlds/{id}/character") {
            val w = int("id"); if (worlds.none { it.first == w }) refuse("Sunucu bulunamadı.", 404)
            val p = acct.player(w); if (!p.ch.needsNick) refuse("Bu sunucuda zaten karakterin var.")
            p.ch = nick(w, p.ch); enc(p.character())
        }
        post("/api/tutorial/advance") {
            val stage = if (bool("skip")) -1 else maxOf(me.ch.tutStage, int("from") + 1)
            me.ch = me.ch.copy(tutStage = stage); enc(TutorialDto(stage))
        }
        get("/api/widget") {
            val c = me.character(); val a = me.afk
            enc(WidgetInfo(c.name, c.level, c.health, c.maxHealth, a != null, me.afkLeft(), a?.mapName, c.crates, c.potsInBelt, c.beltSlots,
                System.currentTimeMillis(), c.chargeShards, a?.budgetSeconds ?: 0, a?.mapId ?: 0,
                me.craft.minOfOrNull { me.craftLeft(it.id) } ?: -1, a?.kind ?: 0, a?.goldGained ?: 0, c.gold))
        }
        get("/indir/{token}/surum.json", open = true) {
            enc(UpdateInfo(server.latestVersion, server.minVersion, "0.${server.latestVersion}.0", "${server.baseUrl}/indir/${str("token")}/alvotia.apk", "Yeni sürüm"))
        }
        get("/indir/{token}/alvotia.apk", open = true) { ByteArray(2048) { (it * 31).toByte() } }
    }
}

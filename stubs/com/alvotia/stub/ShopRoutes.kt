// Stand-in for the game's server (not part of this project): the premium store, rewarded ads and
// rewards bought with ad tokens or bag stock. Premium credits are bought with money outside the
// app, so every account starts with none; only the test hook GameServer.grantCredits adds them.
package com.alvotia.stub

import com.alvotia.app.data.AdStartInfo
import com.alvotia.app.data.AdsInfo
import com.alvotia.app.data.RewardPrice
import com.alvotia.app.data.StoreInfo
import com.alvotia.app.data.StoreProductRow

object ShopRoutes : Routes {
    private val products = listOf(
        StoreProductRow("ad_free", "Reklamsız", "Reklamları kaldırır", "premium", 500),
        StoreProductRow("afk_2h", "AFK +2 saat", "AFK süresi ekler", "afk", 100, hours = 2),
        StoreProductRow("rw_afk_plus", "AFK Uzatma", "Seferi uzatır", "reward", 50),
        StoreProductRow("rw_boss_energy", "Boss Enerjisi", "+1 boss enerjisi", "reward", 50),
        StoreProductRow("rw_craft", "Demirci Hızlandırma", "Üretimi hemen bitirir", "reward", 50),
        StoreProductRow("rw_afk_minus", "AFK İleri Sarma", "Seferi 30 dk ileri sarar", "reward", 50),
        StoreProductRow("rw_boss", "Dünya Bossu Girişi", "Bu hafta +1 dünya bossu girişi", "reward", 50),
        StoreProductRow("rw_quest_reroll", "Görev Yenileme", "Bir günlük görevi değiştirir", "reward", 50),
        StoreProductRow("rw_weekly_reroll", "Haftalık Görev Yenileme", "Bir haftalık görevi değiştirir", "reward", 50),
    )
    private val prices = products.filter { it.key.startsWith("rw_") }.map { RewardPrice(it.key.removePrefix("rw_"), it.name, tg = 2) }

    private fun Player.owned() = extra.of("owned") { mutableMapOf<String, Int>() }
    private fun Player.store() = StoreInfo(acct.credits, products.map { it.copy(owned = owned()[it.key] ?: 0) }, adFree = acct.adFree)
    private fun Player.ads() = extra.of("ads") { AdsInfo(adsLeft = 10) }.copy(prices = prices)

    override fun GameServer.install() {
        get("/api/store") { enc(me.store()) }
        post("/api/store/buy") {
            val p = products.firstOrNull { it.key == str("key") } ?: refuse("Ürün bulunamadı.", 404)
            val n = int("count", 1); if (acct.credits < p.price * n) refuse("Yeterli kredin yok.")
            acct.credits -= p.price * n
            if (p.key == "ad_free") acct.adFree = true else me.owned().merge(p.key, n, Int::plus)
            enc(me.store())
        }
        post("/api/store/use") {
            val k = str("key").orEmpty(); val n = me.owned()[k] ?: 0; if (n <= 0) refuse("Bu üründen elinde yok.")
            me.owned()[k] = n - 1
            if (k == "afk_2h") me.ch = me.ch.copy(afkSecondsLeft = me.ch.afkSecondsLeft + 7200)
            enc(me.store())
        }
        get("/api/ads") { enc(me.ads()) }
        post("/api/ads/start") {
            if (me.ads().adsLeft <= 0) refuse("Bugünkü reklam hakkın bitti.")
            enc(AdStartInfo(server.nextId("ad").also { me.extra["adNonce"] = it }, 15))
        }
        post("/api/ads/complete") {
            if (str("nonce") == null || me.extra.remove("adNonce") != str("nonce")) refuse("Reklam doğrulanamadı.")
            val a = me.ads(); me.extra["ads"] = a.copy(tgTotal = a.tgTotal + 1, tgToday = a.tgToday + 1, adsToday = a.adsToday + 1, adsLeft = a.adsLeft - 1)
            enc(me.ads())
        }
        post("/api/ads/claim-all") {
            if (!acct.adFree) refuse("Reklamsız üyelik gerekli."); val a = me.ads()
            me.extra["ads"] = a.copy(tgTotal = a.tgTotal + a.adsLeft, tgToday = a.tgToday + a.adsLeft, adsToday = a.adsToday + a.adsLeft, adsLeft = 0)
            enc(me.ads().copy(note = "+${a.adsLeft} Taş Gazete alındı."))
        }
        post("/api/reward/buy") {
            val kind = str("kind").orEmpty(); val price = prices.firstOrNull { it.kind == kind } ?: refuse("Ödül bulunamadı.", 404)
            val stock = str("pay") == "stock"; val n = me.owned()["rw_$kind"] ?: 0
            if (stock && n <= 0) refuse("Çantanda bu ödülden yok."); if (!stock && me.ads().tgTotal < price.tg) refuse("Yeterli jetonun yok.")
            // The reward's work first: a refused one costs nothing.
            when (kind) {
                "boss_energy" -> me.extra.of("bossEnergy") { intArrayOf(5) }[0]++
                "craft" -> me.craftEnds[str("jobId").orEmpty()] = 0L
                "afk_plus" -> me.ch = me.ch.copy(afkSecondsLeft = me.ch.afkSecondsLeft + 3600)
                "afk_minus" -> with(PlayRoutes) { me.afkMinus() }
                "boss" -> { if (me.ads().bossExtraUsed) refuse("Bu hafta ekstra girişini kullandın."); with(PlayRoutes) { me.worldBossEntries()[0]++ }
                    me.extra["ads"] = me.ads().copy(bossExtraUsed = true) }
                else -> with(DailyRoutes) { me.reroll(kind == "weekly_reroll", str("slot")?.toIntOrNull()) }
            }
            if (stock) me.owned()["rw_$kind"] = n - 1 else me.extra["ads"] = me.ads().let { it.copy(tgTotal = it.tgTotal - price.tg) }
            enc(me.ads().copy(note = "${price.name} alındı."))
        }
    }
}

package com.alvotia.app.ui

import com.alvotia.app.GameVm
import com.alvotia.app.data.AdsInfo
import com.alvotia.app.data.ApiError
import com.alvotia.app.data.Net
import com.alvotia.app.refreshStore
import com.alvotia.app.startAfkMe

// Kahraman/harita/maden/reklam tarafının GameVm'de olmayan eylemleri.

/** Haritada (kind 0) ya da madende (kind = maden id) seçili AFK süresiyle sefer başlatır. */
fun GameVm.startAfk(mapId: Int, kind: Int = 0) = run(true) {
    afk = Net.post("/api/afk/start", """{"mapId":$mapId,"kind":$kind,"seconds":$afkChoice}""")
    startAfkMe(); tutDone(0)
}

fun GameVm.loadMines() = run(false) { mines = Net.get("/api/mine") }

/** Reklamın bittiğini bildirir (+1 Taş Gazete); [done] başarıyı alır, hata metni message'a düşer. */
fun GameVm.completeAd(nonce: String, done: (Boolean) -> Unit) = run(false) {
    val ok = try { ads = Net.post("/api/ads/complete", """{"nonce":"$nonce"}"""); true } catch (e: ApiError) { message = e.message; false }
    done(ok)
}

/** Reklamsız üyelikte bugünün kalan reklam haklarını tek seferde Taş Gazete olarak alır. */
fun GameVm.claimAllAds() = run(true) { val r = Net.post<AdsInfo>("/api/ads/claim-all"); ads = r; message = r.note }

/** Ürün stokta yoksa önce elmasla alınır, sonra [then] onu kullanır. */
fun GameVm.useOrBuy(key: String, owned: Int, action: String, then: () -> Unit) = run(true) {
    if (owned <= 0) { Net.call("POST", "/api/store/buy", """{"key":"$key","qty":1}"""); refreshStore(true) }
    then()
}

/*
 * Moves the view model to another server: the id goes to Net and the saved session, all per-server
 * state is cleared, then refetched along with the world list.
 */
package com.alvotia.app

import com.alvotia.app.data.BossList
import com.alvotia.app.data.Net
import com.alvotia.app.data.Session
import com.alvotia.app.data.WorldInfo

internal suspend fun GameVm.switchWorld(id: Int) {
    Net.world = id; Session.saveWorld(ctx, id)
    socialReset()
    // tüm sunucuya özel veriyi temizle
    me = null; afk = null; bosses = BossList(); daily = null; ranking = null
    crates = emptyList(); inventory = emptyList(); storage = emptyList()
    refreshAllNow()
    worlds = Net.json.decodeFromString<List<WorldInfo>>(Net.call("GET", "/api/worlds"))
    // Shows the raw id when me is still null after the refresh.
    message = "Sunucu: ${me?.worldName ?: id}"
}

package com.alvotia.app

import com.alvotia.app.data.DuelRow
import com.alvotia.app.data.Net

suspend fun GameVm.duelAction(id: String, action: String, msg: String) {
    // The response is decoded only to validate it; the list is reloaded afterwards.
    Net.json.decodeFromString<DuelRow>(Net.call("POST", "/api/duel/$id/$action", "{}"))
    duelRefresh()
    // Detail is cleared only after a successful action and refresh.
    duelDetail = null
    message = msg
}

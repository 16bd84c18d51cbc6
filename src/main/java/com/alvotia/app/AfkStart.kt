package com.alvotia.app

import com.alvotia.app.data.AfkStatus
import com.alvotia.app.data.Net

/** Haritada (mineId 0) ya da madende AFK başlatır; sonra karakter yenilenir. */
fun GameVm.startAfk(mapId: Int, mineId: Int = 0) {
    run(false) {
        afk = Net.json.decodeFromString<AfkStatus?>(Net.call("POST", "/api/afk/start", """{"mapId":$mapId,"mineId":$mineId}"""))
        startAfk(); tutDone(0)
    }
}

package com.alvotia.app

import com.alvotia.app.data.Daily
import com.alvotia.app.data.Net

/** Loads the daily state (may be null); failures are returned, not thrown. */
suspend fun GameVm.fetchDaily(): Result<Unit> = runCatching {
    // A JSON null clears daily; failed fetches leave it unchanged.
    daily = Net.json.decodeFromString<Daily?>(Net.call("GET", "/api/daily"))
}

package com.alvotia.app

import com.alvotia.app.data.ArenaInfo
import com.alvotia.app.data.Net

/** Loads the arena state (may be null) and records when it was fetched; failures are returned, not thrown. */
suspend fun GameVm.fetchArena(): Result<Unit> = runCatching {
    // A JSON null decodes to a null arena instead of failing.
    arena = Net.json.decodeFromString<ArenaInfo?>(Net.call("GET", "/api/arena"))
    arenaFetchedAt = System.currentTimeMillis()
}

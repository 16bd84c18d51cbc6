package com.alvotia.app

import com.alvotia.app.data.BossList
import com.alvotia.app.data.Net

/** Loads the boss list and records when it was fetched; failures are returned, not thrown. */
suspend fun GameVm.fetchBoss(): Result<Unit> = runCatching {
    bosses = Net.json.decodeFromString<BossList>(Net.call("GET", "/api/boss"))
    // Set only after decoding succeeds, so failed fetches keep the old time.
    bossesFetchedAt = System.currentTimeMillis()
}

package com.alvotia.app

import com.alvotia.app.data.CraftJobs
import com.alvotia.app.data.Net

suspend fun GameVm.fetchCraftJobs() {
    val s = Net.call("GET", "/api/craft/jobs")
    craftJobs = Net.json.decodeFromString<CraftJobs>(s)
    // Runs only after decoding succeeds, so failures leave the old stamp.
    craftJobsFetchedAt = System.currentTimeMillis()
}

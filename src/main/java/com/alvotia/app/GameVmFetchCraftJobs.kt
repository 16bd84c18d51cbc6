package com.alvotia.app

import com.alvotia.app.data.CraftJobs
import com.alvotia.app.data.Net

// Loads the current craft jobs and records when they were fetched.
suspend fun GameVm.refreshCraftJobs() {
    craftJobs = Net.json.decodeFromString(CraftJobs.serializer(), Net.call("GET", "/api/craft/jobs"))
    // Set only after decoding succeeds, so a failed fetch keeps the previous time.
    craftJobsFetchedAt = System.currentTimeMillis()
}

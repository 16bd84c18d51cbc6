/*
 * Loads the craft job list and records when it was fetched.
 */
package com.alvotia.app

import com.alvotia.app.data.CraftJobs
import com.alvotia.app.data.Net

suspend fun GameVm.fetchCraftJobs() {
    craftJobs = Net.json.decodeFromString<CraftJobs>(Net.call("GET", "/api/craft/jobs"))
    // Epoch milliseconds, set only after the decode succeeds.
    craftJobsFetchedAt = System.currentTimeMillis()
}

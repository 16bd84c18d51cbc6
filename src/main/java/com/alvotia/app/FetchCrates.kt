/*
 * Replaces the crate list with the server's response; exceptions reach the caller uncaught.
 */
package com.alvotia.app

import com.alvotia.app.data.CrateInfo
import com.alvotia.app.data.Net

suspend fun GameVm.fetchCrates() {
    crates = Net.json.decodeFromString<List<CrateInfo>>(Net.call("GET", "/api/crates"))
}

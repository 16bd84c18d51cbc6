/*
 * Does the same thing as openAllFetchCrates: GET /api/crates, decoded into crates, replacing the
 * old value.
 */
package com.alvotia.app

import com.alvotia.app.data.Net

suspend fun GameVm.openCrateFetchCrates() { crates = Net.json.decodeFromString(Net.call("GET", "/api/crates")) }

/*
 * Requests /api/crates with GET and decodes the response body into crates, replacing the previous
 * value.
 */
package com.alvotia.app

import com.alvotia.app.data.Net

suspend fun GameVm.openAllFetchCrates() { crates = Net.json.decodeFromString(Net.call("GET", "/api/crates")) }

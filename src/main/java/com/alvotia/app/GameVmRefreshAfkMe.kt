/*
 * Requests /api/me with GET and decodes the response into me, replacing the previous value.
 */
package com.alvotia.app

import com.alvotia.app.data.Net

suspend fun GameVm.refreshAfkMe() { me = Net.json.decodeFromString(Net.call("GET", "/api/me")) }

/*
 * Replaces the map list with the server's response; exceptions reach the caller uncaught.
 */
package com.alvotia.app

import com.alvotia.app.data.MapInfo
import com.alvotia.app.data.Net

suspend fun GameVm.fetchMaps() {
    maps = Net.json.decodeFromString<List<MapInfo>>(Net.call("GET", "/api/maps"))
}

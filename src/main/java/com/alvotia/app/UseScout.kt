/*
 * Uses a scout of the given kind on a map, then refetches maps, store and character one after
 * another and displays the note the scout call returned.
 */
package com.alvotia.app

import com.alvotia.app.data.Character
import com.alvotia.app.data.MapInfo
import com.alvotia.app.data.Net
import com.alvotia.app.data.ScoutResult
import com.alvotia.app.data.StoreInfo

internal suspend fun GameVm.useScout(mapId: Int, kind: String) {
    val r = Net.json.decodeFromString<ScoutResult>(
        Net.call("POST", "/api/scout/use", """{"mapId":$mapId,"kind":"$kind"}"""))
    maps = Net.json.decodeFromString<List<MapInfo>>(Net.call("GET", "/api/maps"))
    store = Net.json.decodeFromString<StoreInfo?>(Net.call("GET", "/api/store"))
    me = Net.json.decodeFromString<Character?>(Net.call("GET", "/api/me"))
    message = r.note
}

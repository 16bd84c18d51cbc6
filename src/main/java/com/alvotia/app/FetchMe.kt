/*
 * Reloads the character, and a JSON null response sets me to null.
 */
package com.alvotia.app

import com.alvotia.app.data.Character
import com.alvotia.app.data.Net

suspend fun GameVm.fetchMe() {
    me = Net.json.decodeFromString<Character?>(Net.call("GET", "/api/me"))
}

package com.alvotia.app

import com.alvotia.app.data.Character
import com.alvotia.app.data.Net

suspend fun GameVm.fetchMe() {
    val s = Net.call("GET", "/api/me")
    // Nullable decode: a JSON null body sets me to null.
    me = Net.json.decodeFromString<Character?>(s)
}

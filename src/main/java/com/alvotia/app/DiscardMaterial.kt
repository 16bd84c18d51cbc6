/*
 * Discards an amount of a material on the server, then reloads the character and reports the
 * result.
 */
package com.alvotia.app

import com.alvotia.app.data.Character
import com.alvotia.app.data.MaterialDiscard
import com.alvotia.app.data.Net
import com.alvotia.app.ui.matName

suspend fun GameVm.discardMaterial(key: String, amount: Int) {
    val r = Net.json.decodeFromString<MaterialDiscard>(
        Net.call("POST", "/api/materials/discard", """{"key":"$key","amount":$amount}"""))
    me = Net.json.decodeFromString<Character?>(Net.call("GET", "/api/me"))
    // The message uses the key and amount echoed in the response, not the arguments.
    message = "${r.amount} ${matName(r.key)} çöpe atıldı"
}

/*
 * Posts a daily claim to the given path, stores the returned daily state and announces the reward
 * with a coin sound.
 */
package com.alvotia.app

import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.Character
import com.alvotia.app.data.DailyClaimResult
import com.alvotia.app.data.Net

suspend fun GameVm.dailyClaim(path: String) {
    val res = Net.json.decodeFromString<DailyClaimResult>(Net.call("POST", path, "{}"))
    daily = res.daily
    tutDone(5)
    // Character is refetched after the claim so local state matches the server.
    me = Net.json.decodeFromString<Character?>(Net.call("GET", "/api/me"))
    message = "Ödül alındı: ${res.reward.text}"
    Sfx.play("coin")
}

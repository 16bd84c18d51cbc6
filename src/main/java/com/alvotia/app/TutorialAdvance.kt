/*
 * Sends the tutorial step number and skip flag, then reloads the character into me.
 */
package com.alvotia.app

import com.alvotia.app.data.Character
import com.alvotia.app.data.Net
import com.alvotia.app.data.TutorialDto

internal suspend fun GameVm.tutorialAdvance(from: Int, skip: Boolean) {
    // The reply is decoded only as a format check; the result is dropped.
    Net.json.decodeFromString<TutorialDto>(
        Net.call("POST", "/api/tutorial/advance", """{"from":$from,"skip":$skip}"""))
    me = Net.json.decodeFromString<Character?>(Net.call("GET", "/api/me"))
}

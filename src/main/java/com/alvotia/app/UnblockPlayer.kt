/*
 * Removes the block on player id, then reloads the profile and confirms.
 */
package com.alvotia.app

import com.alvotia.app.data.BlockedRow
import com.alvotia.app.data.Net

internal suspend fun GameVm.unblockPlayer(id: String) {
    Net.json.decodeFromString<List<BlockedRow>>(Net.call("DELETE", "/api/players/$id/block"))
    reloadProfile()
    message = "Engel kaldırıldı"
}

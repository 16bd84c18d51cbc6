/*
 * Blocks a player on the server, then refreshes the view model's friends data and profile and sets
 * a status message.
 */
package com.alvotia.app

import com.alvotia.app.data.BlockedRow
import com.alvotia.app.data.FriendsData
import com.alvotia.app.data.Net

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable

internal class BlockPlayerAction(private val id: String, private val vm: GameVm) {
    suspend fun run() {
        // The returned blocked list is only parsed, so a malformed response throws and stops the
        // later refresh steps.
        Net.json.decodeFromString(
            ListSerializer(BlockedRow.serializer()),
            Net.call("POST", "/api/players/$id/block", "{}")
        )
        vm.friends = Net.json.decodeFromString(
            FriendsData.serializer().nullable,
            Net.call("GET", "/api/friends")
        )
        vm.reloadProfile()
        vm.message = "Oyuncu engellendi"
    }
}

/*
 * Asks the shared view model to load the player's own listings.
 */
package com.alvotia.app

internal class CancelListingsReload(private val vm: GameVm) {
    suspend fun run() {
        vm.loadMineNow()
    }
}

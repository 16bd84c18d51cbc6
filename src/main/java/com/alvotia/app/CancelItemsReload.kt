/*
 * Asks the shared view model to reload its items; nothing else.
 */
package com.alvotia.app

internal class CancelItemsReload(private val vm: GameVm) {
    suspend fun run() {
        vm.reloadItems()
    }
}

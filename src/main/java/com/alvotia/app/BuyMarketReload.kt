/*
 * Asks the shared view model to load market data right away.
 */
package com.alvotia.app

internal class BuyMarketReload(private val vm: GameVm) {
    suspend fun run() {
        vm.loadMarketNow()
    }
}

package com.alvotia.app

internal class GameVmCancel22(private val vm: GameVm) {
    suspend fun run() {
        // Only reloads items; no cancel request is sent here.
        vm.reloadItems()
    }
}

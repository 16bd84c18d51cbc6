package com.alvotia.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Returns only after every part has completed or one await has thrown, in which case later parts
 * are not awaited here.
 */
suspend fun CoroutineScope.refreshAllNow3(vm: GameVm) {
    // All parts start at once and are then awaited one after another, in order.
    listOf(
        async { refreshAllNowPart1(vm) },
        async { refreshAllNowPart2(vm) },
        async { refreshAllNowPart3(vm) },
        async { refreshAllNowPart4(vm) },
        async { refreshAllNowPart5(vm) },
        async { refreshAllNowPart6(vm) },
        async { refreshAllNowPart7(vm) },
        async { refreshAllNowPart8(vm) },
        async { refreshAllNowPart9(vm) },
    ).forEach { it.await() }
}

suspend fun refreshAllNowPart1(vm: GameVm) = vm.fetchMe()
suspend fun refreshAllNowPart2(vm: GameVm) = vm.refreshAllNowAfk()
suspend fun refreshAllNowPart3(vm: GameVm) { vm.refreshAllNowAch() }
suspend fun refreshAllNowPart4(vm: GameVm) = vm.fetchInventory()
suspend fun refreshAllNowPart5(vm: GameVm) = vm.fetchStorage()
suspend fun refreshAllNowPart6(vm: GameVm) = vm.fetchCrates()
suspend fun refreshAllNowPart7(vm: GameVm) = vm.fetchMaps()
suspend fun refreshAllNowPart8(vm: GameVm) { vm.fetchDaily() }
suspend fun refreshAllNowPart9(vm: GameVm) = vm.fetchCraftJobs()

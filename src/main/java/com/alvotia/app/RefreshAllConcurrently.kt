package com.alvotia.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Returns only after every part has completed or one await has thrown, in which case later parts
 * are not awaited here.
 */
suspend fun CoroutineScope.refreshAllConcurrently(vm: GameVm) {
    // All parts start at once and are then awaited one after another, in order.
    listOf(
        async { refreshAllMe(vm) },
        async { refreshAllAfk(vm) },
        async { refreshAllAch(vm) },
        async { refreshAllInventory(vm) },
        async { refreshAllStorage(vm) },
        async { refreshAllCrates(vm) },
        async { refreshAllMaps(vm) },
        async { refreshAllDaily(vm) },
        async { refreshAllCraftJobs(vm) },
    ).forEach { it.await() }
}

suspend fun refreshAllMe(vm: GameVm) = vm.fetchMe()
suspend fun refreshAllAfk(vm: GameVm) = vm.refreshAllNowAfk()
suspend fun refreshAllAch(vm: GameVm) { vm.refreshAllNowAch() }
suspend fun refreshAllInventory(vm: GameVm) = vm.fetchInventory()
suspend fun refreshAllStorage(vm: GameVm) = vm.fetchStorage()
suspend fun refreshAllCrates(vm: GameVm) = vm.fetchCrates()
suspend fun refreshAllMaps(vm: GameVm) = vm.fetchMaps()
suspend fun refreshAllDaily(vm: GameVm) { vm.fetchDaily() }
suspend fun refreshAllCraftJobs(vm: GameVm) = vm.fetchCraftJobs()

/*
 * Private wrapper that runs vm.reloadItems as a suspending step.
 */
package com.alvotia.app

private suspend fun reloadItemsStep(vm: GameVm) = vm.reloadItems()

/*
 * Private wrapper that runs vm.loadMineNow as a suspending step.
 */
package com.alvotia.app

private suspend fun loadMineStep(vm: GameVm) = vm.loadMineNow()

package com.alvotia.app

import kotlinx.coroutines.delay

class DelayedTourCheck(private val vm: GameVm) {
/**
 * The tour is skipped unless loggedIn is true and a character is loaded.
 */
suspend fun execute() {
// Give the screen a moment to settle before offering the tour
if (vm.loggedIn == true && vm.me != null) { delay(2500L); vm.tourMaybeShow() }
}
}

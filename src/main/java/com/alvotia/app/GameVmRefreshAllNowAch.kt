/*
 * Runs loadAchNow inside runCatching, so a thrown exception comes back as a failed Result instead
 * of propagating.
 */
package com.alvotia.app

suspend fun GameVm.refreshAllNowAch(): Result<Unit> = runCatching { loadAchNow() }

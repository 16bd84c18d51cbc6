package com.alvotia.app

/** Synchronise le widget en ignorant toute erreur. */
internal suspend fun GameVm.syncWidgetSafely() {
    // Any exception from syncWidget is caught and dropped, so callers always continue.
    runCatching { syncWidget() }
}

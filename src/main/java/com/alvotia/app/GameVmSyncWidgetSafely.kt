package com.alvotia.app

/** Syncs the widget, ignoring any error. */
internal suspend fun GameVm.syncWidgetSafely() {
    // Any exception from syncWidget is caught and dropped, so callers always continue.
    runCatching { syncWidget() }
}

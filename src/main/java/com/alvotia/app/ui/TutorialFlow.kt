package com.alvotia.app.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Consumes every touch event and lets none pass further. */
private suspend fun AwaitPointerEventScope.blockPointerInput() {
    // Never returns; it ends only when its coroutine is cancelled.
    while (true) {
        awaitPointerEvent().changes.forEach { it.consume() }
    }
}

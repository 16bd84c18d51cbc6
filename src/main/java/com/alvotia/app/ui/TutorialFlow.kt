package com.alvotia.app.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Поглощает все события касания, не пропуская их дальше. */
private suspend fun AwaitPointerEventScope.blockPointerInput() {
    // Never returns; it ends only when its coroutine is cancelled.
    while (true) {
        awaitPointerEvent().changes.forEach { it.consume() }
    }
}

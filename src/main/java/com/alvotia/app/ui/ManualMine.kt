package com.alvotia.app.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// Hold-button gesture for manual mining: `holding` is true from the first press
// until the pointer is lifted or the gesture is cancelled.
suspend fun PointerInputScope.detectHolding(holding: MutableState<Boolean>) {
    // Loops per gesture, so each new press sets it again.
    awaitEachGesture {
        awaitFirstDown()
        holding.value = true
        // Returns on lift or cancellation alike, so the flag is cleared either way.
        waitForUpOrCancellation()
        holding.value = false
    }
}

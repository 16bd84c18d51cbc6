package com.alvotia.app.ui

import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned

/** Modifier: records the element's on-screen rectangle under id and removes it when it leaves composition. */
fun Modifier.tutTarget(id: String, enabled: Boolean = true): Modifier {
    if (!enabled) return this
    return this.composed {
        // Keyed on id, so a changed id or leaving composition drops the old rectangle from
        // TutTargets.
        DisposableEffect(id) { onDispose { TutTargets.rects.remove(id) } }
        onGloballyPositioned { coords -> TutTargets.rects[id] = coords.boundsInRoot() }
    }
}

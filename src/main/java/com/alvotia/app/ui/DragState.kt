package com.alvotia.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/**
 * Drag & drop state. The source sets [payload] and keeps [pos] updated while
 * dragging, then calls [end] or [cancel] when the gesture finishes. [end]
 * resolves the drop by hit-testing the registered [targets] rects.
 */
class DragState {
    var payload: DragPayload? by mutableStateOf(null)
    /** Current drag position, in the same coordinate space as the target rects. */
    var pos by mutableStateOf(Offset.Zero)

    /** All registered drop targets, keyed by slot path. */
    val targets = mutableStateMapOf<String, DropTarget>()

    fun end() {
        // Copied to a local because a delegated property can't be smart-cast to non-null.
        val p = payload
        if (p != null) {
            targets.values
                .filter { it.rect.contains(pos) && it.accepts(p) }
                // Prefer the smallest matching region.
                .minByOrNull { it.rect.width * it.rect.height }
                ?.onDrop?.invoke(p)
        }
        // Cleared even when no target matches, so dropping outside every target ends the drag with
        // no action.
        payload = null
    }

    fun cancel() { payload = null }
}

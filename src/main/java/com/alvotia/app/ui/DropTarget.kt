package com.alvotia.app.ui

import androidx.compose.ui.geometry.Rect

/** One droppable region: its bounds and the actions it can perform. */
class DropTarget(
    val rect: Rect,
    val accepts: (DragPayload) -> Boolean,
    val onDrop: (DragPayload) -> Unit,
)

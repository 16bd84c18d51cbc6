package com.alvotia.app.ui

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

/** Bounds of the tutorial's target elements, by key. */
object TutTargets {
    /**
     * Snapshot state map, so composables reading a rect recompose when it changes.
     */
    val rects: SnapshotStateMap<String, Rect> = mutableStateMapOf()
}

package com.alvotia.app.ui

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

/** Границы элементов для обучения, по ключу. */
object TutTargets {
    /**
     * Snapshot state map, so composables reading a rect recompose when it changes.
     */
    val rects: SnapshotStateMap<String, Rect> = mutableStateMapOf()
}

package com.alvotia.app.ui

import com.alvotia.app.data.Item

/**
 * Sealed, so a when over the drag kinds can be exhaustive.
 */
sealed class DragPayload {
    /** Dragging an item out of the slot [from]. */
    data class ItemP(val item: Item, val from: String) : DragPayload()
    /** Dragging a material [id] out of the stack at [key]. */
    data class MatP(val id: String, val key: String) : DragPayload()
    /** Dragging out of the pot at [from]. */
    data class PotP(val from: String) : DragPayload()
}

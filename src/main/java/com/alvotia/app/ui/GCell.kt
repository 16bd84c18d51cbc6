package com.alvotia.app.ui

import com.alvotia.app.data.Item

// A grid cell: a single item or a stack of materials.
internal sealed class GCell {
    /**
     * Holds exactly one item; material stacks use St instead.
     */
    class It(val item: Item) : GCell()

    // A stack of material items.
    class St(val s: MatStack) : GCell()

    // An empty slot.
    object Em : GCell()
}

/*
 * Renders one bag-grid slot at the box's maxWidth as a material stack, an item or an empty cell.
 * When stacks exist and the slot is within capacity, the cell accepts only material-stack drops
 * and reports a full stack-id-to-slot map through onStackLayout. Stack and item cells are also
 * drag sources whose tap calls the matching callback.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.alvotia.app.data.Item

@Composable
internal fun BoxWithConstraintsScope.BagGridCell(
    stacks: List<MatStack>,
    idx: Int,
    capacity: Int,
    ds: DragState,
    targetId: String,
    cells: List<GCell>,
    onStackLayout: (Map<String, Int>) -> Unit,
    cell: GCell,
    onStackTap: (MatStack) -> Unit,
    selected: Set<String>,
    from: String,
    onTap: (Item) -> Unit,
) {
    // With no stacks, or a slot past capacity, the cell gets a plain Modifier and takes no drops.
    val cellDrop = if (stacks.isNotEmpty() && idx < capacity) {
        val dropId = "${targetId}_cell_$idx"
        val accept = remember { { p: DragPayload -> p is DragPayload.MatP } }
        val onDrop = remember(cells, idx, onStackLayout) {
            { p: DragPayload ->
                if (p is DragPayload.MatP) {
                    // Put the dropped stack here; a stack already in this cell takes the dropped stack's old slot.
                    val oldIdx = cells.indexOfFirst { it is GCell.St && it.s.id == p.id }
                    val occupant = cells.getOrNull(idx)
                    val np = HashMap<String, Int>()
                    // The map starts from every stack's current slot before the dropped stack
                    // overrides its entry, so dropping A from slot 2 onto slot 5 holding B gives
                    // A=5, B=2.
                    cells.forEachIndexed { i, c -> if (c is GCell.St) np[c.s.id] = i }
                    np[p.id] = idx
                    // No swap when the cell is empty, holds an item, holds the dropped stack
                    // itself, or the dropped id is absent (oldIdx -1).
                    if (occupant is GCell.St && occupant.s.id != p.id && oldIdx >= 0) {
                        np[occupant.s.id] = oldIdx
                    }
                    onStackLayout(np)
                }
            }
        }
        Modifier.dropTarget(ds, dropId, accept, onDrop)
    } else Modifier
    // Slots at or past capacity draw nothing.
    if (idx >= capacity) return
    when (cell) {
        is GCell.St -> {
            val dp = DragPayload.MatP(cell.s.id, cell.s.key)
            val tapStack = remember(onStackTap, cell) { { onStackTap(cell.s) } }
            MatStackCell(cell.s, maxWidth, Modifier.then(cellDrop).dragSource(ds, dp, tapStack))
        }
        is GCell.It -> {
            val isSel = cell.item.id in selected
            val dp = DragPayload.ItemP(cell.item, from)
            val tapItem = remember(onTap, cell) { { onTap(cell.item) } }
            ItemCell(
                item = cell.item,
                size = maxWidth,
                equipped = (cell.item.powerDelta ?: 0) > 0,
                selected = isSel,
                modifier = Modifier.then(cellDrop).dragSource(ds, dp, tapItem),
            )
        }
        else -> {
            ItemCell(item = null, size = maxWidth, modifier = cellDrop)
        }
    }
}

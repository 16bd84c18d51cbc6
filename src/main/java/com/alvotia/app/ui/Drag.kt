/*
 * Handles drag and drop in Compose through one shared DragState. A source modifier stores the
 * dragged payload in that state and updates a pointer position in root coordinates. Target
 * modifiers register their root bounds and callbacks in the state's targets map by id, and draw a
 * border while they accept the current payload. DragLayer draws the payload at that position, and
 * DragState handles drag end and cancel.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.alvotia.app.R
import com.alvotia.app.data.Item
import kotlin.math.roundToInt

val LocalDrag = compositionLocalOf { DragState() }

fun Modifier.dragSource(ds: DragState, payload: DragPayload, onTap: () -> Unit): Modifier = composed {
    // Updated on every layout so the local start point can be mapped to root space; before the
    // first layout it is null and the local point is used unchanged.
    var coords by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // The pointerInput(Unit) blocks never restart, so they read the latest payload and tap lambdas
    // through these states.
    val currentPayload = rememberUpdatedState(payload)
    val currentTap = rememberUpdatedState(onTap)
    this
        .onGloballyPositioned { coords = it }
        .pointerInput(Unit) {
            detectTapGestures(onTap = { currentTap.value() })
        }
        .pointerInput(Unit) {
            // Only movement is added to the start point: starting at root (100,200) and moving by
            // (5,-3) gives (105,197).
            detectDragGestures(
                onDragStart = { start ->
                    ds.payload = currentPayload.value
                    // drag position is tracked in root coordinates
                    ds.pos = coords?.localToRoot(start) ?: start
                },
                // end() gives the drop to the smallest target that holds the final position and
                // accepts the payload, so a slot wins over a panel around it.
                onDragEnd = { ds.end() },
                onDragCancel = { ds.cancel() },
            ) { change, amount ->
                change.consume()
                ds.pos += amount
            }
        }
}

fun Modifier.dropTarget(
    ds: DragState,
    id: String,
    accepts: (DragPayload) -> Boolean,
    onDrop: (DragPayload) -> Unit,
): Modifier = composed {
    val currentAccepts = rememberUpdatedState(accepts)
    val currentDrop = rememberUpdatedState(onDrop)
    // Runs with the old id when the id changes or the target leaves, so its stale entry is
    // removed.
    DisposableEffect(id) { onDispose { ds.targets.remove(id) } }
    val payload = ds.payload
    val active = payload != null && currentAccepts.value(payload)
    val lit = if (active) Modifier.border(2.dp, C.gold, RoundedCornerShape(10.dp)) else Modifier
    // Each position change overwrites this id's entry with fresh bounds, and the callbacks read
    // the updated states.
    this.onGloballyPositioned { ds.targets[id] = DropTarget(it.boundsInRoot(), { p -> currentAccepts.value(p) }, { p -> currentDrop.value(p) }) }
        .then(lit)
}

@Composable
fun DragLayer(ds: DragState) {
    // Nothing is drawn while no drag is active.
    val p = ds.payload ?: return
    val density = LocalDensity.current
    val half = with(density) { 32.dp.toPx() }
    Box(Modifier.fillMaxSize()) {
        // With half = 32dp, x centres the 64dp icon on the pointer, and the icon's bottom sits
        // 0.2·half (6.4dp) above it.
        Box(
            Modifier
                // the dragged icon is drawn above the finger
                .offset { IntOffset((ds.pos.x - half).roundToInt(), (ds.pos.y - 2.2f * half).roundToInt()) }
                .size(64.dp)
                .alpha(0.9f)
        ) {
            when (p) {
                is DragPayload.ItemP -> ItemCell(p.item, size = 64.dp)
                is DragPayload.PotP -> GIcon(R.drawable.art_kaynak_pot, 64.dp)
                is DragPayload.MatP -> GIcon(matIcon(p.key), 64.dp)
            }
        }
    }
}

package com.alvotia.app.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.alvotia.app.GameVm

/**
 * Sandık listesindeki her sandık için bir [CrateCell] çizen `FlowRow` içeriği.
 */
internal class CratesCellsContent(private val vm: GameVm) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Draws one cell per entry in vm.crates, in list order. An empty list draws nothing.
        for (info in vm.crates) {
            CrateCell(info, vm)
        }
    }
}

package com.alvotia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm

@Composable
fun MenuOverlay(vm: GameVm) {
    // While the overlay is shown, Back closes the menu, the same as the close button, rather than
    // passing to outer handlers.
    BackHandler { vm.menuOpen = false }
    // The background comes before the insets padding, so it fills behind the system bars while the
    // content stays inside the safe drawing area.
    Box(Modifier.fillMaxSize().gameBackground().windowInsetsPadding(WindowInsets.safeDrawing),
        contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedText("MENÜ", 22.sp, Modifier.weight(1f), strokeWidth = 5f)
                FancyButton("✕ KAPAT", primary = false, onClick = { vm.menuOpen = false },
                    modifier = Modifier.width(112.dp), fontSize = 13, height = 40.dp)
            }
            // The weight gives this box only the height left under the header row.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                FitContent { MoreScreen(vm) }
            }
        }
    }
}

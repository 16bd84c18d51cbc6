/*
 * Chooses which top-level screen to show from a shared tab index, recomposing when that index
 * changes.
 */
package com.alvotia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.alvotia.app.ui.BagHub
import com.alvotia.app.ui.CharacterScreen
import com.alvotia.app.ui.CityHub
import com.alvotia.app.ui.CommunityHub
import com.alvotia.app.ui.MapsScreen

class RootTabContent(private val vm: GameVm, private val tab: MutableIntState) {
@Composable fun Content() {
// Indices 0 to 3 map to fixed screens; any other value falls to CommunityHub.
when (tab.intValue) { 0 -> CharacterScreen(vm); 1 -> MapsScreen(vm); 2 -> BagHub(vm); 3 -> CityHub(vm); else -> CommunityHub(vm) }
}
}

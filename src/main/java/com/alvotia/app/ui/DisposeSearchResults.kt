/*
 * Clears the view model's search results when a Compose disposable effect ends.
 */
package com.alvotia.app.ui

import androidx.compose.runtime.DisposableEffectResult

import com.alvotia.app.GameVm

class DisposeSearchResults(
    private val vm: GameVm,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        vm.searchResults = null
    }
}

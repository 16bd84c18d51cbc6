package com.alvotia.app.ui

import androidx.compose.runtime.DisposableEffectResult

import com.alvotia.app.GameVm

/** Arkadaşlar sayfasından çıkınca arama sonuçlarını temizler. */
private class FriendsSearchDisposable(private val vm: GameVm) : DisposableEffectResult {
    /**
     * Passes null rather than an empty list, so the page reopens without old results.
     */
    override fun dispose() { vm.setSearchResults(null) }
}

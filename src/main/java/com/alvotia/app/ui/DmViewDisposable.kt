/*
 * Calls vm.leaveDm() when the owning DisposableEffect is disposed, so leaving the DM screen leaves
 * the DM.
 */
package com.alvotia.app.ui

import androidx.compose.runtime.DisposableEffectResult

import com.alvotia.app.GameVm

/** DM ekranı kapanınca DM'den ayrılır. */
private class DmViewDisposable(private val vm: GameVm) : DisposableEffectResult {
    override fun dispose() { vm.leaveDm() }
}

package com.alvotia.app.ui

import androidx.compose.runtime.MutableState

// This file holds part of the clan UI: small helpers that read and write the
// challenge-popup flag and close that popup. The other parts of the file hold the rest.
private fun isChallengeShown(challenge: MutableState<Boolean>): Boolean {
    return challenge.value
}

private fun setChallengeShown(
    challenge: MutableState<Boolean>,
    shown: Boolean,
) {
    challenge.value = shown
}

private fun closeChallenge(
    onClose: () -> Unit,
    challenge: MutableState<Boolean>,
) {
    // Clears the flag before onClose runs, so the callback already sees the popup as hidden.
    setChallengeShown(challenge, false)
    onClose()
}

/*
 * Clears the stored session, then runs the caller's logout callback.
 */
package com.alvotia.shared

suspend fun logout(session: SessionStore, onLogout: () -> Unit) {
    session.clear()
    onLogout()
}

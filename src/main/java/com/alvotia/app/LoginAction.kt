/*
 * Logs in or registers depending on the flag, saves the returned AuthResponse as the session,
 * marks the view model logged in, refreshes all data, then stamps and triggers a widget refresh.
 */
package com.alvotia.app

import com.alvotia.app.data.AuthResponse
import com.alvotia.app.data.Net
import com.alvotia.app.data.Session
import com.alvotia.app.widget.WidgetSync
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun loginAction(vm: GameVm, register: Boolean, email: String, pass: String) {
    // Only the email is trimmed; the password is sent exactly as typed.
    val body = buildJsonObject { put("email", email.trim()); put("password", pass) }.toString()
    val res = Net.json.decodeFromString(AuthResponse.serializer(),
        Net.call("POST", if (register) "/api/auth/register" else "/api/auth/login", body))
    Session.save(vm.ctx, res); vm.loggedIn = true; vm.refreshAllNow()
    // Oturum açılır açmaz widget'a da kaydı yükle.
    vm.lastWidgetSync = System.currentTimeMillis(); WidgetSync.refresh(vm.ctx)
}

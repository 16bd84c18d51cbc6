/*
 * Keeps the login tokens, a world id and a JSON-encoded widget config in the app's preferences
 * DataStore, reading each value from a single snapshot of the current data. Writes go through edit
 * blocks, and clear removes all four keys this object writes, so logging out also drops the saved
 * world and widget.
 */
package com.alvotia.app.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/** Token store + small session helpers. */
object Session {

    private val ACCESS = stringPreferencesKey("access")
    private val REFRESH = stringPreferencesKey("refresh")
    private val WIDGET = stringPreferencesKey("widget")
    private val WORLD = intPreferencesKey("world")

    suspend fun access(context: Context): String? =
        context.dataStore.data.first()[ACCESS]

    suspend fun refresh(context: Context): String? =
        context.dataStore.data.first()[REFRESH]

    suspend fun save(context: Context, auth: AuthResponse): Preferences =
        context.dataStore.edit {
            it[ACCESS] = auth.accessToken
            it[REFRESH] = auth.refreshToken
        }

    suspend fun clear(context: Context): Preferences =
        context.dataStore.edit {
            it.remove(ACCESS)
            it.remove(REFRESH)
            it.remove(WIDGET)
            it.remove(WORLD)
        }

    suspend fun world(context: Context): Int? =
        context.dataStore.data.first()[WORLD]

    suspend fun saveWorld(context: Context, id: Int): Preferences =
        context.dataStore.edit { it[WORLD] = id }

    /**
     * Login state depends only on the refresh token; an empty stored string counts as logged out
     * even if an access token exists.
     */
    suspend fun loggedIn(context: Context): Boolean = !refresh(context).isNullOrEmpty()

    /** Last saved widget config, if any; null when missing or unreadable. */
    suspend fun widget(context: Context): WidgetInfo? {
        val raw = context.dataStore.data.first()[WIDGET] ?: return null
        // A stored value that no longer decodes gives null instead of throwing, so callers treat
        // it as no saved config.
        return runCatching { Net.json.decodeFromString(WidgetInfo.serializer(), raw) }.getOrNull()
    }

    suspend fun saveWidget(context: Context, info: WidgetInfo): Preferences =
        context.dataStore.edit { it[WIDGET] = Net.json.encodeToString(WidgetInfo.serializer(), info) }
}

package com.alvotia.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Uygulamanın tek DataStore'u: oturum, widget, ses ayarları. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore("alvotia")

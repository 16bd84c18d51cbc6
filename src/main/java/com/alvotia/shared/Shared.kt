package com.alvotia.shared

import kotlinx.serialization.json.Json

/** ApiClient ve App'in çözdüğü JSON: bilinmeyen alanlar atlanır. */
val sharedJson = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true; encodeDefaults = true }

/** Kayıtlı bir oturum (access token) var mı. */
suspend fun checkSession(session: SessionStore): Boolean = session.access() != null

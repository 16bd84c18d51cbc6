/*
 * Suspending storage of an access and refresh string pair, which can be cleared.
 */
package com.alvotia.shared

interface SessionStore {
    suspend fun access(): String?
    suspend fun refresh(): String?
    suspend fun save(access: String, refresh: String)
    suspend fun clear()
}

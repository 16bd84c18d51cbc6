/*
 * Wraps a Ktor client that adds world, device and app-version headers and an optional bearer token
 * to every request, and turns non-2xx replies into ApiException. The typed helpers and login go
 * through call, and call uses raw for the actual request. On a 401 for an authenticated call,
 * refreshToken gets new tokens from SessionStore under a mutex, and call retries once.
 */
package com.alvotia.shared

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * HTTP istemcisi (Ktor): X-World/X-Device başlıkları, JWT, 401'de tek
 * seferlik kilitli yenileme.
 *
 * `world` her istekte yeniden okunup başlığa yazılır.
 */
class ApiClient(
    private val baseUrl: String,
    private val session: SessionStore,
    private val deviceId: String,
    private val appVersion: Int,
    private val world: () -> Int = { 1 },
) {
    // expectSuccess = false stops Ktor from throwing on error statuses, so raw can return the code
    // and call can decide what to do.
    private val http = HttpClient { expectSuccess = false; install(HttpTimeout) { connectTimeoutMillis = 15_000; requestTimeoutMillis = 40_000; socketTimeoutMillis = 40_000 } }
    // Serializes refreshes so that several concurrent 401s cause only one refresh request at a
    // time.
    private val refreshLock = Mutex()

    /** Tek bir ham çağrı; durum + gövde döner. */
    private suspend fun raw(method: String, path: String, body: String?, token: String?): Pair<Int, String> {
        val resp = http.request(baseUrl.trimEnd('/') + path) {
            this.method = HttpMethod.parse(method)
            // The lambda is read on each request, so a changed world value applies from the next
            // call.
            header("X-World", world().toString())
            header("X-Device", deviceId)
            header("X-App-Version", appVersion.toString())
            if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
            if (method != "GET") {
                contentType(ContentType.Application.Json)
                setBody(body ?: "{}")
            }
        }
        return resp.status.value to resp.bodyAsText()
    }

    private fun errorText(code: Int, body: String): String {
        // Any parse failure or missing "error" string gives null, so the text falls back to the
        // status code: for example, an HTML 503 page yields "Sunucu hatası (503)...".
        val msg = runCatching { sharedJson.parseToJsonElement(body).jsonObject["error"]?.jsonPrimitive?.content }.getOrNull()
        return msg ?: when {
            code == 401 -> "Oturum açman gerekiyor."
            code == 404 -> "Bulunamadı."
            code in 500..599 -> "Sunucu hatası ($code). Biraz sonra tekrar dene."
            else -> "Hata ($code)."
        }
    }

    /** Ham çağrı: 401'de (auth isteklerinde) tek seferlik token yenileme + yeniden dene. */
    suspend fun call(method: String, path: String, body: String? = null, auth: Boolean = true): String {
        // Callers see only ApiException: its own throws pass through, cancellation is rethrown so
        // coroutine cancellation still works, and timeouts or connection failures become a generic
        // network message.
        try {
        val token = if (auth) session.access() else null
        var (code, text) = raw(method, path, body, token)
        // The token that was sent is passed along so refreshToken can tell whether another
        // coroutine already replaced it; the single retry's result, even another 401, is final.
        if (code == 401 && auth && refreshToken(token)) {
            val fresh = session.access()
            val r = raw(method, path, body, fresh)
            code = r.first; text = r.second
        }
        // The "extra" value, if present, is attached as raw JSON text; otherwise it is null.
        if (code !in 200..299) throw ApiException(errorText(code, text), code, runCatching { sharedJson.parseToJsonElement(text).jsonObject["extra"]?.toString() }.getOrNull())
        return text
        } catch (e: ApiException) { throw e }
        catch (e: kotlinx.coroutines.CancellationException) { throw e }
        catch (e: Exception) { throw ApiException("Sunucuya ulaşılamadı. İnternet bağlantını kontrol et.") }
    }

    private suspend fun refreshToken(oldAccess: String?): Boolean = refreshLock.withLock {
        // Kilitteyken zaten yenilendiyse yeniden deneme yeterli.
        if (session.access() != oldAccess) return true
        val rt = session.refresh() ?: return false
        // Sent with no bearer token; JSON-encoding the refresh token keeps quotes or backslashes
        // in it valid.
        val (code, text) = raw("POST", "/api/auth/refresh", "{\"refreshToken\":${sharedJson.encodeToString(String.serializer(), rt)}}", null)
        // Only a 401 from the refresh endpoint clears the session; other failures keep the stored
        // tokens for a later attempt.
        if (code !in 200..299) { if (code == 401) session.clear(); return false }
        val o = sharedJson.parseToJsonElement(text).jsonObject
        val at = o["accessToken"]?.jsonPrimitive?.content ?: return false
        // If the server sends no new refresh token, the old one is kept.
        val nrt = o["refreshToken"]?.jsonPrimitive?.content ?: rt
        session.save(at, nrt)
        return true
    }

    /** Tipli istekler. */
    suspend inline fun <reified T> get(path: String): T = sharedJson.decodeFromString(call("GET", path))
    suspend inline fun <reified T> post(path: String, body: String = "{}"): T = sharedJson.decodeFromString(call("POST", path, body))
    suspend inline fun <reified T> put(path: String, body: String = "{}"): T = sharedJson.decodeFromString(call("PUT", path, body))
    suspend inline fun <reified T> delete(path: String): T = sharedJson.decodeFromString(call("DELETE", path))

    /** Giriş/kayıt: token çifti oturuma kaydedilir. */
    suspend fun login(email: String, password: String, register: Boolean = false) {
        val path = if (register) "/api/auth/register" else "/api/auth/login"
        val body = "{\"email\":${sharedJson.encodeToString(String.serializer(), email)},\"password\":${sharedJson.encodeToString(String.serializer(), password)}}"
        // auth = false sends no bearer header, and a 401 from login never triggers a refresh.
        val o = sharedJson.parseToJsonElement(call("POST", path, body, auth = false)).jsonObject
        session.save(o["accessToken"]?.jsonPrimitive?.content ?: "", o["refreshToken"]?.jsonPrimitive?.content ?: "")
    }
}

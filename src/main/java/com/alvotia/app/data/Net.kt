/*
 * Sends JSON requests to the game API on the IO dispatcher, tagging each with world, device and
 * app-version headers and, when given one, a bearer token. call runs a request through raw; on a
 * 401 for an authenticated call it asks refreshToken for a new access token and repeats the
 * request once. Any non-2xx answer becomes an ApiError carrying errorText's message and the raw
 * "extra" JSON. appContext must be set before deviceId or call are used, and the typed helpers
 * decode call's body into the requested type.
 */
package com.alvotia.app.data

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * HTTP istemcisi: Bearer ekleme, 401’de access token yenileme, sunucu hata metni
 * ve "extra" alanıyla [ApiError] üretme.
 *
 * Her istekte X-World başlığıyla etkin dünya ([Net.world], varsayılan 1) gönderilir.
 */
object Net {
    /**
     * Reading this before setAppContext has run throws, and deviceId and call both read it.
     */
    lateinit var appContext: Context
    /**
     * The var already generates a JVM setter named setAppContext, so this function needs a
     * different JVM name to avoid a signature clash.
     */
    @JvmName("attachAppContext") fun setAppContext(c: Context) { appContext = c }
    /**
     * ignoreUnknownKeys lets responses carry fields the models lack, and coerceInputValues swaps
     * nulls or unknown enum values for the property's default.
     */
    val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true; encodeDefaults = true }
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .build()
    private val JSON = "application/json; charset=utf-8".toMediaType()
    private val refreshLock = Mutex()

    /** Cihaz başına sabit kimlik; X-Device başlığıyla gider. */
    val deviceId: String by lazy {
        // Mode 0 is private; the first read creates and stores a UUID, and later reads return the
        // stored value.
        appContext.getSharedPreferences("device", 0).let { p ->
            p.getString("id", null) ?: java.util.UUID.randomUUID().toString().also { p.edit().putString("id", it).apply() }
        }
    }

    /** Etkin dünya kimliği; X-World başlığıyla gider. */
    @Volatile var world: Int = 1

    private fun url(path: String): String = System.getProperty("alvotia.api", "https://api.game.example/").trimEnd('/') + path

    internal fun raw(method: String, path: String, body: String?, bearer: String?): Pair<Int, String> {
        // Every method except GET sends a body, "{}" when none is given, so DELETE also sends
        // "{}".
        val rb = if (method == "GET") null else (body ?: "{}").toRequestBody(JSON)
        val req = Request.Builder().url(url(path)).method(method, rb).apply {
            header("X-World", world.toString())
            header("X-Device", deviceId)
            header("X-App-Version", ALVOTIA_VERSION.toString())
            bearer?.let { header("Authorization", "Bearer $it") }
        }.build()
        // Blocking call; use closes the response, and a missing body comes back as an empty
        // string.
        client.newCall(req).execute().use { return it.code to (it.body?.string() ?: "") }
    }

    internal fun errorText(code: Int, body: String): String {
        // A body like {"error":"x"} yields "x"; non-JSON or a missing key falls back to the
        // status-based text.
        val parsed = runCatching { json.parseToJsonElement(body).jsonObject["error"]?.jsonPrimitive?.content }.getOrNull()
        return parsed ?: when {
            code == 401 -> "Oturum açman gerekiyor."
            code == 404 -> "Bulunamadı."
            code in 500..599 -> "Sunucu hatası ($code). Biraz sonra tekrar dene."
            else -> "Hata ($code)."
        }
    }

    /** 401’de yenileme dene; başarılıysa orijinal isteği yeni access ile bir kez tekrarla. */
    suspend fun call(method: String, path: String, body: String? = null, auth: Boolean = true): String =
        withContext(Dispatchers.IO) {
            val c = appContext
            try {
                // The bearer used is kept so refreshToken can tell whether another call already
                // replaced it.
                var bearer = if (auth) Session.access(c) else null
                var (code, resp) = raw(method, path, body, bearer)
                // Only one retry is made, so a second 401 goes on to become an ApiError.
                if (code == 401 && auth) {
                    if (refreshToken(c, bearer)) {
                        bearer = Session.access(c)
                        val retried = raw(method, path, body, bearer)
                        code = retried.first; resp = retried.second
                    }
                }
                if (code !in 200..299) {
                    val msg = errorText(code, resp)
                    // Sunucunun ek hata verisi (varsa) ham JSON olarak taşınır.
                    val extra = runCatching { json.parseToJsonElement(resp).jsonObject["extra"]?.toString() }.getOrNull()
                    throw ApiError(msg, code, extra)
                }
                resp
            } catch (e: ApiError) { throw e }
            catch (e: IOException) { throw ApiError("Sunucuya ulaşılamadı. İnternet bağlantını kontrol et.") }
        }

    /**
     * The mutex runs concurrent refreshes one at a time, and a caller that finds the access token
     * already changed skips its own refresh.
     */
    internal suspend fun refreshToken(c: Context, oldAccess: String?): Boolean = refreshLock.withLock {
        // Başka bir eşzamanlı çağrı zaten yeni access üretmiş olabilir.
        if (Session.access(c) != oldAccess) return@withLock true
        // With no stored refresh token this returns false and the caller reports the original 401.
        val r = Session.refresh(c) ?: return@withLock false
        val (code, resp) = raw("POST", "/api/auth/refresh", """{"refreshToken":"$r"}""", null)
        if (code !in 200..299) {
            // Other failing statuses keep the session, so a later 401 can try refreshing again.
            if (code == 401) Session.clear(c) // geçersiz refresh → oturumu düşür
            return@withLock false
        }
        Session.save(c, json.decodeFromString<AuthResponse>(resp))
        true
    }

    /**
     * These are inline with reified T so the serializer for T is resolved at each call site.
     */
    suspend inline fun <reified T> get(path: String): T = json.decodeFromString(call("GET", path, null))
    suspend inline fun <reified T> post(path: String, body: String = "{}"): T = json.decodeFromString(call("POST", path, body))
    suspend inline fun <reified T> delete(path: String): T = json.decodeFromString(call("DELETE", path, null))
    suspend inline fun <reified T> put(path: String, body: String = "{}"): T = json.decodeFromString(call("PUT", path, body))
}

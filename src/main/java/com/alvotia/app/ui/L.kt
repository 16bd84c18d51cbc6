package com.alvotia.app.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.alvotia.app.R
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Dile göre çeviri. Türkçe seçiliyken metne dokunmaz.
 *  İngilizce seçiliyken elle çevirilerle, tam eşleşmelerle ve {n} deyimleriyle
 *  çevirir. Bilinmeyen metin Türkçe kalır; sonuçlar önbelleğe alınır
 *  (6000 kaydı aşınca önbellek temizlenir). */
object L {
    var lang: Lang by mutableStateOf(Lang.TR); private set
    private var loaded = false
    private class Pat(val re: Regex, val out: String)
    @Volatile private var exact: Map<String, String> = emptyMap()   // tam eşleşme
    @Volatile private var pats: List<Pat> = emptyList()             // deyim, {n}
    private val cache = java.util.concurrent.ConcurrentHashMap<String, String>()
    private var dataLoaded = false
    private fun prefs(ctx: Context) = ctx.applicationContext.getSharedPreferences("ui", Context.MODE_PRIVATE)
    fun init(ctx: Context) {
        loadData(ctx)
        // loadData runs on every call, but the stored language is read only once. set() also marks
        // it loaded, so a later init keeps the chosen language.
        if (loaded) return
        loaded = true
        lang = Lang.entries.firstOrNull { it.code == prefs(ctx).getString("lang", "tr") } ?: Lang.TR
    }
    /** res/raw/lang_en.json — değer: {exact, patterns}. Hata olursa sessizce boş kalır. */
    private fun loadData(ctx: Context) {
        // The flag is set before parsing, so a failed parse is never retried. In that case exact
        // and pats stay empty.
        if (dataLoaded) return; dataLoaded = true
        runCatching {
            val s = ctx.applicationContext.resources.openRawResource(R.raw.lang_en)
                .bufferedReader().use { it.readText() }
            val root = Json
                .parseToJsonElement(s) as JsonObject
            fun objMap(k: String) = (root[k] as? JsonObject)
                ?.mapValues { (it.value as JsonPrimitive).content } ?: emptyMap()
            exact = objMap("exact")
            val ph = Regex("\\{(\\d+)\\}")
            // Uzun deyimler önce denenir; {n} yer tutucuları yakalama gruplarına dönüşür.
            pats = objMap("patterns").entries.sortedByDescending { it.key.length }.map { (k, v) ->
                val sb = StringBuilder("^"); var i = 0
                // Digits inside the key's placeholders are ignored, and groups are numbered by
                // position. For example, "{0} kazandı" becomes ^(.+?) kazandı$ with the literal
                // text escaped.
                ph.findAll(k).forEach { m -> sb.append(Regex.escape(k.substring(i, m.range.first))).append("(.+?)"); i = m.range.last + 1 }
                sb.append(Regex.escape(k.substring(i))).append("$")
                Pat(Regex(sb.toString(), RegexOption.DOT_MATCHES_ALL), v)
            }
        }
    }
    fun set(ctx: Context, l: Lang) { loadData(ctx); lang = l; loaded = true; prefs(ctx).edit().putString("lang", l.code).apply() }
    val isEn get() = lang == Lang.EN
    /** TR metni seçili dile çevirir. TR iken dokunmaz; EN'de bilinmeyen kısmı
     *  (ör. oyuncu isimleri) Türkçe bırakır. */
    fun tr(s: String): String {
        if (lang != Lang.EN || s.isEmpty()) return s
        EN_MANUAL[s]?.let { return it }   // öncelik: elle çevirilen metinler
        exact[s]?.let { return it }
        cache[s]?.let { return it }
        var out: String? = null
        // Texts over 400 characters skip pattern matching but are still cached unchanged.
        if (s.length <= 400) for (p in pats) {
            val m = p.re.matchEntire(s) ?: continue
            // Output {n} takes capture group n+1, which is the key's n-th placeholder. Each
            // capture is translated recursively, and an absent group leaves {n} as written.
            out = Regex("\\{(\\d+)\\}").replace(p.out) { g ->
                m.groupValues.getOrNull(g.groupValues[1].toInt() + 1)?.let { tr(it) } ?: g.value
            }
            break
        }
        val res = out ?: s
        if (cache.size > 6000) cache.clear()
        cache[s] = res
        return res
    }
}

/*
 * Shows an update dialog and offers a polling helper tied to the screen lifecycle. UpdatePopup
 * keeps its download state (busy flag, progress, error, hint) in remembered Compose state.
 * Pressing the update button launches a coroutine that first downloads through AppUpdate and then
 * asks it to install, writing the outcome back into that state. PollWhileVisible finds the nearest
 * LifecycleOwner behind the Context and repeats a suspend action on a fixed delay while that owner
 * is at least STARTED.
 */
package com.alvotia.app.ui

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.alvotia.app.data.AppUpdate
import com.alvotia.app.data.UpdateInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Zorunlu/opsiyonel güncelleme penceresi. Forced güncellemede kapatılamaz:
 * "GÜNCELLE"ye basınca APK indirilir, sonra sistem kurulum ekranı açılır.
 */
@Composable
fun UpdatePopup(info: UpdateInfo, onLater: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // These four values survive recomposition, and they are written only from the button's
    // coroutine; busy locks both buttons while the download runs.
    var busy by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }
    var error by remember { mutableStateOf<String?>(null) }
    var hint by remember { mutableStateOf<String?>(null) }

    // The popup receives onLater and !info.forced, so a forced update hands GamePopup false here.
    GamePopup(
        if (info.forced) "Güncelleme gerekli" else "Yeni sürüm var",
        onLater,
        !info.forced,
    ) {
        Text(
            "Sürümün 0.142.0-demo  →  yeni ${info.versionName.ifBlank { "v${info.versionCode}" }}",
            color = C.text, fontSize = 15.sp,
        )
        // Yenilikler: '|' veya satır sonu ile ayrılmış maddeler.
        if (info.notes.isNotBlank()) {
            // Notes are split on both separators, trimmed, and blanks are dropped; "A| B\n\nC"
            // gives three items: A, B, C.
            val items = info.notes.split('|', '\n').map { it.trim() }.filter { it.isNotEmpty() }
            val shape = RoundedCornerShape(10.dp)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(Color(0x66000000))
                    .border(1.dp, Color(0xFF5A4326), shape)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("NELER YENİ", color = C.gold, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold, fontFamily = display)
                items.forEach { line ->
                    Text("• $line", color = C.text, fontSize = 15.sp, lineHeight = 20.sp)
                }
            }
        }
        if (info.forced) {
            Text("Bu sürümle oyuna devam edilemez; güncellemen gerekiyor.",
                color = C.danger, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // At progress 0.375 this shows "%37", because toInt truncates; once progress reaches 1f
        // the install text replaces the percentage.
        if (busy) {
            // İndirirken yüzde, indirme bitince kurulum yazısı gösterilir.
            Text(
                if (progress < 1f) "\u0130ndiriliyor… %${(progress * 100).toInt()}" else "Kurulum ekranı açılıyor…",
                color = C.gold, fontSize = 14.sp,
            )
            GameBar(progress, Color(0xFF2FB5D6), 12.dp)
        }
        hint?.let { Text(it, color = C.gold, fontSize = 13.sp, lineHeight = 17.sp) }
        error?.let { Text(it, color = C.danger, fontSize = 13.sp) }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            if (!info.forced) {
                // Appears only for optional updates and stays disabled during a download.
                FancyButton("SONRA", !busy, false, Modifier.weight(1f), 15, onClick = onLater)
            }
            FancyButton(
                text = if (busy) "…" else "GÜNCELLE",
                enabled = !busy,
                modifier = Modifier.weight(1f),
                fontSize = 15,
                primary = true,
                onClick = {
                    busy = true; error = null; hint = null; progress = 0f
                    scope.launch {
                        // The callback pushes each progress value into state, so the bar and the
                        // percentage update live; a null result counts as a failed download.
                        val apk = AppUpdate.download(ctx, info) { p -> progress = p }
                        // On failure the error is shown and busy is cleared, which re-enables the
                        // button for a retry.
                        if (apk == null) {
                            error = "İndirilemedi. İnternet bağlantını kontrol edip tekrar dene."
                            busy = false
                        } else {
                            // A false result shows the permission hint instead of an error, so the
                            // user can allow the source and press again.
                            val installed = AppUpdate.install(ctx, apk)
                            if (!installed) {
                                hint = "Android'in açtığı ekranda bu uygulama için \"Bu kaynaktan izin ver\"i aç, geri dönüp tekrar GÜNCELLE'ye bas."
                            }
                            // Cleared on both install outcomes so the dialog never stays locked.
                            busy = false
                        }
                    }
                },
            )
        }
    }
}

/**
 * Bulunulan ekran ön plandayken [everyMs] aralıklarla [action]'ı çağırır.
 * Kapanan ekranda (arka plan / kapalı ekran) yoklama durur;
 * yeniden ön plana gelince yoklama hemen yeniden başlar.
 */
@Composable
fun PollWhileVisible(key: Any?, everyMs: Long, enabled: Boolean = true, action: suspend () -> Unit) {
    // LifecycleOwner bulunana kadar ContextWrapper zincirinde aşağı inilir.
    var c: Context = LocalContext.current
    // Unwraps wrappers until a LifecycleOwner is found or the Context is no longer a
    // ContextWrapper.
    while (c is ContextWrapper && c !is LifecycleOwner) c = c.baseContext
    // Stays null when the chain holds no LifecycleOwner, and that selects the unbounded loop
    // below.
    val owner = c as? LifecycleOwner
    // The effect restarts only when key, everyMs or enabled change; action is not a key, so the
    // lambda captured at launch keeps running.
    LaunchedEffect(key, everyMs, enabled) {
        if (!enabled) return@LaunchedEffect
        // repeatOnLifecycle, ON_STOP'ta coroutine'i iptal eder → kapalı ekranda durur.
        if (owner != null) {
            // Each return to STARTED starts the block again, so action runs at once and then after
            // every everyMs delay until the owner drops below STARTED.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                action()
                while (true) { delay(everyMs); action() }
            }
        } else {
            // With no owner, polling runs until the effect leaves composition or its keys change.
            action()
            while (true) { delay(everyMs); action() }
        }
    }
}

/*
 * Renders two full-screen Compose entry screens over a NightScene backdrop: a mandatory per-world
 * nick picker and an email/password login. The pure validator nickHint feeds the nick screen's
 * status line and its start button. A confirmation popup then sends the trimmed nick to GameVm,
 * through renameNick or createWorldChar depending on the prompt. Any error the VM reports through
 * the callback is held in err and shown until the next edit.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.NightScene

/** Yalnız harf, rakam, alt çizgi (_); uygunsa null döner. */
fun nickHint(s: String): String? {
    // Checks run on the trimmed text, so "  ab " is judged as "ab" and gets the minimum-length
    // message.
    val n = s.trim()
    return when {
        n.isEmpty() -> "Bir nick yaz."
        n.length < 3 -> "En az 3 karakter olmalı."
        n.length > 16 -> "En fazla 16 karakter olabilir."
        // isLetterOrDigit is Unicode-aware, so Turkish letters such as ç or ş pass. Because checks
        // run in order, "12 3" fails here before the digits-only rule is reached.
        !n.all { it.isLetterOrDigit() || it == '_' } -> "Sadece harf, rakam ve alt çizgi (_) kullanılabilir."
        // Only reached by otherwise valid input. For example, "12345" passes the length and
        // character checks and is rejected here.
        n.all { it.isDigit() } -> "Nick sadece rakamlardan oluşamaz."
        else -> null
    }
}

/** Dünya başına ZORUNLU NİCK ekranı — tüm dokunmayı bloklar + ConfirmPopup onayı. */
@Composable
fun NickScreen(vm: GameVm, p: GameVm.NickPrompt) {
    var nick by remember { mutableStateOf("") }
    // Holds the server-side error from the VM callback. It takes priority over the local hint in
    // the status line.
    var err by remember { mutableStateOf<String?>(null) }
    // Controls whether the confirmation popup is showing. The start button sets it, and both popup
    // actions clear it.
    var confirm by remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the current text, so the hint always matches what is
    // typed.
    val hint = nickHint(nick)
    val block = remember { MutableInteractionSource() }
    // The click handler does nothing and has no indication, so it swallows every tap. This keeps
    // touches from reaching anything layered beneath the screen.
    Box(Modifier.fillMaxSize().clickable(interactionSource = block, indication = null) {}, contentAlignment = Alignment.TopStart) {
        NightScene(Modifier.fillMaxSize())
        Column(
            Modifier.fillMaxSize().systemBarsPadding().imePadding().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OutlinedText("NİCKİNİ SEÇ", 34.sp, brush = goldBrush, strokeWidth = 10f, fontFamily = decor)
            Text("${p.worldName} sunucusu", color = Color(0xFFFBEFD2), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(14.dp))
            Ornate(Modifier.fillMaxWidth(), fill = listOf(Color(0xE6372A1D), Color(0xF01E150D))) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    Text(
                        if (p.rename) "Karakterinin adı otomatik verilmişti. Burada herkesin göreceği bir nick seç."
                        else "Bu sunucuda oyuncular seni bu nick ile görecek (sıralama, pazar, arena).",
                        color = C.text, fontSize = 14.sp, lineHeight = 19.sp
                    )
                    // The input is filtered with the same character rule as nickHint and capped at
                    // 16, so the too-long and bad-character hints cannot arise from this field.
                    // Each edit also clears any earlier server error.
                    GameField(nick, { v -> nick = v.filter { it.isLetterOrDigit() || it == '_' }.take(16); err = null }, "Nick (3-16 karakter)", singleLine = true)
                    // Message priority: server error first, then the local hint, then the positive
                    // text shown when both are null.
                    val msg = err ?: hint ?: "Uygun görünüyor. Alınmışsa sunucu söyler."
                    Text(msg, color = if (err != null) C.danger else if (hint != null) C.muted else C.ok, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("Harf (Türkçe dahil), rakam ve _ kullanılabilir. Nick seçildikten sonra DEĞİŞTİRİLEMEZ.", color = C.muted, fontSize = 12.sp, lineHeight = 16.sp)
                    // Enabled only when nickHint returns null and the VM is not busy. A click
                    // opens the confirmation popup instead of submitting.
                    FancyButton("BU NICK İLE BAŞLA", enabled = hint == null && !vm.busy, modifier = Modifier.fillMaxWidth(), primary = true, onClick = { confirm = true })
                }
            }
            Spacer(Modifier.height(12.dp))
            // Logging out stays available, so the player is not trapped on this blocking screen.
            FancyButton("Çıkış yap", fontSize = 13, height = 40.dp, modifier = Modifier.fillMaxWidth(0.6f), onClick = { vm.logout() })
        }
        // onConfirm closes the popup before dispatching. The error lambda e writes any failure
        // message into err, where the status line above shows it.
        if (confirm) ConfirmPopup(
            "Nicki onayla",
            "“${nick.trim()}” nicki bu sunucuda sonradan değiştirilemez. Bu nick ile başlansın mı?",
            confirmText = "EVET, BAŞLA",
            onConfirm = {
                confirm = false
                val n = nick.trim(); val e: (String) -> Unit = { m -> err = m }
                if (p.rename) vm.renameNick(n, e) else vm.createWorldChar(p.worldId, n, e)
            },
            onDismiss = { confirm = false })
    }
}

/** Giriş ekranı: e-posta ve şifre ile giriş ya da yeni hesap (NickScreen'in görünümüyle). */
@Composable
fun LoginScreen(vm: GameVm) {
    var email by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    // Boş e-posta ya da 6 karakterden kısa şifre ile düğmeler kapalı kalır.
    val ok = email.isNotBlank() && pass.length >= 6 && !vm.busy
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        NightScene(Modifier.fillMaxSize())
        Column(
            Modifier.fillMaxSize().systemBarsPadding().imePadding().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OutlinedText("ALVOTIA", 34.sp, brush = goldBrush, strokeWidth = 10f, fontFamily = decor)
            Spacer(Modifier.height(14.dp))
            Ornate(Modifier.fillMaxWidth(), fill = listOf(Color(0xE6372A1D), Color(0xF01E150D))) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    // Both fields are capped at 100 characters.
                    GameField(email, { email = it.take(100) }, "E-posta", singleLine = true)
                    GameField(pass, { pass = it.take(100) }, "Şifre (en az 6 karakter)", singleLine = true, password = true)
                    // Login and account creation send the same email and password. Only the first
                    // argument differs, false here and true for the new-account button below.
                    FancyButton("GİRİŞ YAP", enabled = ok, modifier = Modifier.fillMaxWidth(), primary = true, onClick = { vm.login(false, email, pass) })
                    FancyButton("YENİ HESAP AÇ", enabled = ok, modifier = Modifier.fillMaxWidth(), onClick = { vm.login(true, email, pass) })
                }
            }
        }
    }
}

/*
 * Compose UI root that shows either a login form or a hero status screen under a dark,
 * gold-accented theme. App keeps a three-state loggedIn flag: null while checkSession runs once,
 * false for LoginScreen and true for HeroScreen. LoginScreen calls api.login and sets the flag to
 * true on success. HeroScreen polls /api/me, decodes a Character, forwards key numbers to the
 * optional HeroListener, and sets the flag back to false on a 401 or on logout. Failures from
 * ApiException show up as red text on whichever screen is active.
 */
package com.alvotia.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.data.Character
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Palette shared by the theme, the panel backgrounds and the gold headings and values.
 */
private val Gold = Color(0xFFF0C050)
private val Bg = Color(0xFF1C130B)
private val Panel = Color(0xFF2A1E13)

/**
 * Ortak Compose Multiplatform kökü: giriş ve kahraman ekranları.
 */
@Composable
fun App(api: ApiClient, session: SessionStore, heroListener: HeroListener? = null) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Gold,
            onPrimary = Color(0xFF2A1305),
            background = Bg,
            onBackground = Color(0xFFFFF1C8),
            surface = Panel,
            onSurface = Color(0xFFFFF1C8),
        ),
    ) {
        Box(Modifier.fillMaxSize().background(Bg).safeContentPadding()) {
            // Null means the stored session has not been checked yet, so neither screen is shown
            // until checkSession returns.
            var loggedIn by remember { mutableStateOf<Boolean?>(null) }
            // The Unit key runs the session check once when this Box enters composition, not on
            // every recomposition.
            LaunchedEffect(Unit) { loggedIn = checkSession(session) }
            when (loggedIn) {
                null -> Text("…", Modifier.align(Alignment.Center))
                // Setting the flag to true swaps LoginScreen out of the composition for
                // HeroScreen.
                false -> LoginScreen(api, onDone = { loggedIn = true })
                true -> HeroScreen(api, session, heroListener, onLogout = { loggedIn = false })
            }
        }
    }
}

@Composable
private fun LoginScreen(api: ApiClient, onDone: () -> Unit) {
    var email by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // The busy check stops a second request while one is still running, even if a tap lands before
    // the button is redrawn as disabled.
    fun login(register: Boolean) {
        if (busy) return
        busy = true
        error = null
        scope.launch {
            try {
                // Only the email is trimmed. The password is sent exactly as typed.
                api.login(email.trim(), pass, register)
                onDone()
            } catch (e: ApiException) {
                error = e.message
            } finally {
                busy = false
            }
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("AlvoTia", color = Gold, fontSize = 34.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(email, { email = it }, label = { Text("E-posta") }, singleLine = true,
            modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(pass, { pass = it }, label = { Text("Şifre") }, singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation())
        error?.let { Spacer(Modifier.height(10.dp)); Text(it, color = Color(0xFFFF6B6B), fontSize = 14.sp) }
        Spacer(Modifier.height(18.dp))
        // Login needs a non-blank email and any non-empty password.
        Button({ login(false) }, enabled = !busy && email.isNotBlank() && pass.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().height(52.dp)) { Text("Giriş Yap") }
        Spacer(Modifier.height(8.dp))
        // Registering needs a password of at least six characters, which is stricter than the rule
        // for logging in.
        OutlinedButton({ login(true) }, enabled = !busy && email.isNotBlank() && pass.length >= 6,
            modifier = Modifier.fillMaxWidth().height(48.dp)) { Text("Yeni Kahraman Yarat") }
    }
}

@Composable
private fun HeroScreen(api: ApiClient, session: SessionStore, heroListener: HeroListener?, onLogout: () -> Unit) {
    var me by remember { mutableStateOf<Character?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // On success this stores the hero, clears any earlier error and notifies the listener. On
    // failure the last hero stays on screen with the error under it, and a 401 sends the user back
    // to login.
    suspend fun load() {
        try {
            val c = sharedJson.decodeFromString(Character.serializer(), api.call("GET", "/api/me"))
            me = c
            error = null
            heroListener?.onHero(c.name, c.level, c.health, c.maxHealth, c.afkSecondsLeft)
        } catch (e: ApiException) {
            error = e.message
            if (e.code == 401) onLogout()
        }
    }

    // Refresh the hero every 15 seconds
    LaunchedEffect(Unit) {
        // The loop stops only when HeroScreen leaves the composition: LaunchedEffect is cancelled
        // and delay throws. The next load starts 15 seconds after the previous one finishes.
        while (true) {
            load()
            delay(15_000)
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val c = me
        if (c == null) {
            // Before the first successful load, this shows the load error in red, or the loading
            // text if there is no error.
            Text(error ?: "Yükleniyor…", color = if (error != null) Color(0xFFFF6B6B) else Color.Unspecified)
        } else {
            Text(c.name, color = Gold, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Seviye ${c.level}  •  Güç ${c.power}", fontSize = 16.sp)
            Column(Modifier.fillMaxWidth().background(Panel).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Can  ${c.health} / ${c.maxHealth}", fontWeight = FontWeight.Bold)
                LinearProgressIndicator(
                    progress = { (c.health.toFloat() / c.maxHealth.coerceAtLeast(1)).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(10.dp),
                    color = Color(0xFFD9534F),
                )
                Text("XP  ${c.xp} / ${c.xpNeeded}", fontSize = 13.sp)
                LinearProgressIndicator(
                    progress = { (c.xp.toFloat() / c.xpNeeded.coerceAtLeast(1L)).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(8.dp),
                    color = Gold,
                )
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each Stat gets an equal weight, so the three boxes split the row width evenly.
                Stat("Altın", c.gold.toString(), Modifier.weight(1f))
                Stat("Kasa", c.crates.toString(), Modifier.weight(1f))
                Stat("Şarj parçası", c.chargeShards.toString(), Modifier.weight(1f))
            }
            // 5430 seconds shows as 1 sa 30 dk: 5430/3600 = 1, and (5430 % 3600)/60 = 1830/60 =
            // 30. Leftover seconds are dropped, and zero or negative values show the off text.
            Text(
                if (c.afkSecondsLeft > 0) "AFK sürüyor • kalan ${c.afkSecondsLeft / 3600} sa ${(c.afkSecondsLeft % 3600) / 60} dk"
                else "AFK kapalı",
                fontSize = 15.sp,
            )
            // A refresh error that happens after a hero has loaded appears here, under the last
            // data that loaded successfully.
            error?.let { Text(it, color = Color(0xFFFF6B6B), fontSize = 13.sp) }
        }
        Spacer(Modifier.height(8.dp))
        // Runs in this screen's coroutine scope, and logout receives onLogout to return to
        // the login screen.
        OutlinedButton({ scope.launch { logout(session, onLogout) } }, modifier = Modifier.fillMaxWidth()) {
            Text("Çıkış Yap")
        }
        Text("iOS sürümü geliştiriliyor: diğer ekranlar (envanter, pazar, klan…) sırayla eklenecek.",
            color = Color(0xFF9A8A6C), fontSize = 12.sp)
    }
}

@Composable
private fun Stat(label: String, value: String, modifier: Modifier) {
    // The modifier from the caller comes first, so the weight set in the Row applies before the
    // background and padding.
    Column(modifier.background(Panel).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, color = Color(0xFF9A8A6C), fontSize = 12.sp)
        Text(value, color = Gold, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

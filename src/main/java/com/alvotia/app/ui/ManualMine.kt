/*
 * Runs a hold-to-break mining minigame. The player picks an unlocked mine, a rock is fetched from
 * the server, and holding a finger on it fills a progress ring frame by frame; releasing drains
 * it. When the ring is full a break request is sent. Its rewards are added to session totals,
 * shown as floating text, and then either a next rock appears or a rest countdown runs before a
 * new fetch. All state lives in remembered Compose state inside ManualMineScreen, and the
 * `submitting` flag keeps a break from being sent twice. On close, a summary of the session's
 * gains is posted to the view model.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.data.ApiError
import com.alvotia.app.data.ManualBreak
import com.alvotia.app.data.ManualNode
import com.alvotia.app.data.MineInfo
import com.alvotia.app.data.Net
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.withFrameNanos
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

// Hold-button gesture for manual mining: `holding` is true from the first press
// until the pointer is lifted or the gesture is cancelled.
suspend fun PointerInputScope.detectHolding(holding: MutableState<Boolean>) {
    // awaitEachGesture repeats the block for every new gesture, and waitForUpOrCancellation
    // returns on both release and cancel, so `holding` is reset either way.
    awaitEachGesture {
        awaitFirstDown()
        holding.value = true
        waitForUpOrCancellation()
        holding.value = false
    }
}

/**
 * Kinds 1 and 3 have their own palettes, and every other value, including 0 and 2, falls to the
 * else branch. In this file the first colour drives the progress arc and the burst, the third
 * drives the crack highlight, and the second is not read.
 */
private fun kindColors(kind: Int): Triple<Color, Color, Color> = when (kind) {
    1 -> Triple(Color(0xFFFFD866), Color(0xFFB07A1C), Color(0xFFFFF2B0))
    3 -> Triple(Color(0xFF6FD2FF), Color(0xFF2A6FB0), Color(0xFFD8F4FF))
    else -> Triple(Color(0xFF9A8F86), Color(0xFF4F4640), Color(0xFFE0D2C4))
}

/**
 * Uses the same kind split as kindColors and the drawable choice in RockCanvas, so the name,
 * colours and sprite always agree.
 */
private fun kindName(kind: Int): String = when (kind) {
    1 -> "Altın damarı"
    3 -> "Nadir kristal"
    else -> "Cevher kayası"
}

@Composable
fun ManualMineScreen(vm: GameVm, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    // This list is recomputed on every recomposition, and only unlocked mines are offered or
    // chosen.
    val mines = vm.mines.filter { it.unlocked }
    // The start mine is the one with id 6 if it is unlocked, otherwise the last unlocked mine. It
    // is null when none are unlocked, and then nothing is fetched.
    var mine by remember { mutableStateOf<MineInfo?>(mines.firstOrNull { it.id == 6 } ?: mines.lastOrNull()) }
    var node by remember { mutableStateOf<ManualNode?>(null) }
    var statusLine by remember { mutableStateOf("Kayayı basılı tut!") }
    var isHolding by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }
    var submitting by remember { mutableStateOf(false) }
    var rockPos by remember { mutableStateOf(Offset(0.5f, 0.45f)) }
    var burstTok by remember { mutableIntStateOf(0) }
    var gainGold by remember { mutableLongStateOf(0L) }
    val gainItems = remember { mutableStateMapOf<String, Int>() }
    var floatText by remember { mutableStateOf("") }
    var floatTok by remember { mutableIntStateOf(0) }
    var restSeconds by remember { mutableIntStateOf(0) }
    var errorText by remember { mutableStateOf("") }
    // Holds fractional progress per reward key as reported by the server. Each break overwrites
    // the keys it returns, and keys are never removed.
    val pending = remember { mutableStateMapOf<String, Double>() }

    val floatAnim = remember { Animatable(0f) }
    // Each increment of floatTok restarts this effect, and the > 0 check skips the first
    // composition. Snapping to 1 and animating to 0 over 1800 ms drives the fade. A new reward
    // cancels the previous fade and starts over.
    LaunchedEffect(floatTok) {
        if (floatTok > 0) { floatAnim.snapTo(1f); floatAnim.animateTo(0f, tween(1800)) }
    }

    // The session message is set only if something was gained, but onClose runs in every case. For
    // example, 120 gold and 2 of one material give "Elle kazı: +120 altın, +2 <name>".
    fun finish() {
        val summary = buildList {
            if (gainGold > 0) add("+$gainGold altın")
            gainItems.forEach { (k, v) -> add("+$v ${matName(k)}") }
        }.joinToString(", ")
        if (summary.isNotEmpty()) vm.message = "Elle kazı: $summary"
        onClose()
    }
    // The system back action goes through finish, so the summary is posted just as with the close
    // button.
    BackHandler { finish() }

    // Resets progress and the holding flag so each new rock starts empty. The new centre is picked
    // randomly at x 0.18–0.82 and y 0.28–0.62, as fractions of the play area.
    fun spawnNode(n: ManualNode) {
        node = n
        progress = 0f
        isHolding = false
        rockPos = Offset(0.18f + Random.nextFloat() * 0.64f, 0.28f + Random.nextFloat() * 0.34f)
    }

    // If the response has kind 0 and a positive restSeconds, the rock is cleared and the rest
    // countdown starts; otherwise the rock is shown. On any failure the rock is cleared and the
    // status line shows the ApiError message or a fixed fallback.
    fun fetchNode(m: MineInfo): Job = scope.launch {
        try {
            val n = Net.json.decodeFromString<ManualNode>(Net.call("GET", "/api/mine/manual/node?mineId=${m.id}"))
            if (n.kind == 0 && n.restSeconds > 0) { node = null; restSeconds = n.restSeconds } else spawnNode(n)
            statusLine = "Kayayı basılı tut!"
        } catch (e: Exception) { node = null; statusLine = (e as? ApiError)?.message ?: "Kaya alınamadı." }
    }

    // The break request carries an empty JSON body with no mine id. On failure, progress is reset
    // and a fresh rock is fetched for the current mine. The finally block clears `submitting` on
    // every outcome, which re-enables the mine buttons.
    fun doBreak(): Job = scope.launch {
        try {
            val r = Net.json.decodeFromString<ManualBreak>(Net.call("POST", "/api/mine/manual/break", "{}"))
            // Incrementing burstTok is what triggers the BurstFx below.
            burstTok += 1
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            gainGold += r.gold
            r.items.forEach { (k, v) -> gainItems[k] = (gainItems[k] ?: 0) + v }
            floatText = (if (r.gold > 0) "+${r.gold} altın  " else "") +
                r.items.entries.joinToString("  ") { (k, v) -> "+$v ${matName(k)}" }
            r.pending.forEach { (k, v) -> pending[k] = v }
            // ödül yoksa (birim henüz dolmadıysa) "birikiyor…" gösterilir
            if (floatText.isEmpty()) floatText = "birikiyor…"
            floatTok += 1
            errorText = ""
            val next = r.next
            // A rest period takes precedence over a supplied next rock. The 350 ms delay gives the
            // burst and the float text time to show before the new rock appears.
            if (r.restSeconds > 0) { node = null; restSeconds = r.restSeconds }
            else if (next != null) { delay(350); spawnNode(next) } else node = null
            vm.refreshMeQuiet()
        } catch (e: Exception) {
            errorText = (e as? ApiError)?.message ?: ("Kırma isteği başarısız: " + (e.message ?: "bağlantı"))
            progress = 0f
            mine?.let { fetchNode(it) }
        } finally { submitting = false }
    }

    // The effect is keyed on the mine id, so switching mines refetches a rock.
    LaunchedEffect(mine?.id) { mine?.let { fetchNode(it) } }
    // Because the key is a boolean, the effect restarts only when a rest begins or ends, not on
    // each tick. It counts down once per second and then fetches; a restSeconds of 60 means about
    // a 60 s wait.
    LaunchedEffect(restSeconds > 0) {
        if (restSeconds > 0) {
            while (restSeconds > 0) { delay(1000); restSeconds -= 1 }
            mine?.let { fetchNode(it) }
        }
    }
    // The effect restarts whenever the rock changes or a press starts or ends. Progress is state,
    // so it continues from its current value across restarts. With no rock the effect ends at
    // once.
    LaunchedEffect(node, isHolding) {
        val n = node ?: return@LaunchedEffect
        var last = nextFrameNanos()
        var lastHaptic = 0f
        while (true) {
            val now = nextFrameNanos()
            // Frame timestamps are in nanoseconds, so dividing by 1e9 gives seconds. For example,
            // 16,000,000 ns gives 0.016 s.
            val dt = (now - last) / 1_000_000_000f
            if (!submitting) {
                // The hold time is floored at 0.5 s. With holdSeconds 2, holding adds 0.5 per
                // second and fills the ring in 2 s. Released, it drains at 1/(2 × 2.2), about
                // 0.114 per second, so a full ring empties in 4.4 s.
                val hold = max(n.holdSeconds.toFloat(), 0.5f)
                progress = if (isHolding) min(progress + dt / hold, 1f)
                           else max(progress - (dt / (hold * 2.2f)), 0f)
                // basılıyken her 0.28 sn'de bir hafif titreşim
                if (isHolding) { lastHaptic += dt; if (lastHaptic > 0.28f) { lastHaptic = 0f; haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove) } }
                // `submitting` is set before the request so that neither this loop nor a restarted
                // effect moves progress meanwhile. The loop then exits, and the next spawnNode
                // starts a new effect.
                if (progress >= 1f) { submitting = true; doBreak(); return@LaunchedEffect }
            }
            last = now
        }
    }

    Box(Modifier.fillMaxSize().background(Color(0xFF0E0906))) {
        Image(
            painter = painterResource(R.drawable.mine_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(Color(0x55000000), Color.Transparent, Color(0xAA000000)),
                ),
            ),
        )

        Column(Modifier.fillMaxSize().systemBarsPadding().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedText("ELLE KAZI", 22.sp, Modifier.weight(1f))
                Text("Sınırsız", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                FancyButton("KAPAT", onClick = { finish() }, modifier = Modifier.width(84.dp),
                    fontSize = 12, height = 40.dp)
            }

            // Mine id 6 sorts first because it gets key -1, and the rest sort by id. The buttons
            // are disabled during a break so the mine cannot change mid-request.
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for (m in mines.sortedBy { if (it.id == 6) -1 else it.id }) {
                    FancyButton(
                        m.name, onClick = { mine = m },
                        modifier = Modifier.width(150.dp), fontSize = 13, height = 44.dp,
                        primary = mine?.id == m.id, enabled = !submitting,
                    )
                }
            }

            if (errorText.isNotEmpty()) Text("⚠ $errorText", color = Color(0xFFFF8A8A), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            val afkS = vm.afk
            // The reduced-yield notice appears only when AFK is active and its session kind is 0.
            if (afkS?.active == true && afkS.session?.kind == 0) {
                Text("Haritada AFK sürerken elle kazı %50 daha az kazandırır.", color = Color(0xFFFFB07A), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Text(
                node?.let { "${kindName(it.kind)} • kırma süresi ${"%.1f".format(it.holdSeconds)} sn (kazma hızına göre)" } ?: statusLine,
                color = C.muted, fontSize = 13.sp,
            )

            BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) {
                // The pixel bounds turn the fractional rockPos into an offset that centres the
                // rock on that point. For example, a width of 1000 px, x 0.5 and a 250 px rock
                // give a left edge at 375.
                val wPx = constraints.maxWidth; val hPx = constraints.maxHeight
                val rockSize = 250.dp
                node?.let { n ->
                    val shake = if (isHolding) (sin(progress * 90f) * 3f).dp else 0.dp
                    val rockMod = Modifier
                        .offset {
                            IntOffset((rockPos.x * wPx - rockSize.toPx() / 2).roundToInt() + shake.roundToPx(),
                                (rockPos.y * hPx - rockSize.toPx() / 2).roundToInt())
                        }
                        .size(rockSize)
                        .pointerInput(n) {
                            awaitPointerEventScope {
                                while (true) {
                                    val down = awaitFirstDown(requireUnconsumed = false)
                                    isHolding = true
                                    down.consume()
                                    while (true) {
                                        val ev = awaitPointerEvent()
                                        if (ev.changes.none { it.pressed }) break
                                    }
                                    isHolding = false
                                }
                            }
                        }
                    Box(rockMod, contentAlignment = Alignment.Center) {
                        RockCanvas(n.kind, progress)
                    }
                }
                // The burst plays on each change of burstTok. Its colour comes from the rock's
                // palette, and with no rock the else palette (kind 2) is used.
                BurstFx(burstTok, Modifier.fillMaxSize(), kindColors(node?.kind ?: 2).first,
                    22, 130.dp)
                // +ödül yazısı, aşağı kayarak söner
                if (floatAnim.value > 0.01f) {
                    // As the animation runs from 1 to 0, the text moves from 6 dp down to 66 dp
                    // while its alpha fades. It is hidden below 0.01.
                    val rise = 60f * (1f - floatAnim.value) + 6f
                    Text(floatText,
                        Modifier.align(Alignment.TopCenter).offset(y = rise.dp),
                        color = Color(0xFFFFE08A).copy(alpha = floatAnim.value),
                        fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
                if (node == null && restSeconds > 0) {
                    Column(Modifier.align(Alignment.Center).padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("☕ MOLA", color = C.gold, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                        Text("10 dakikadır kazıyorsun, 1 dakika dinlen.",
                            color = C.text, fontSize = 15.sp)
                        // Minutes and zero-padded seconds: 75 shows as "1:15".
                        Text("%d:%02d".format(restSeconds / 60, restSeconds % 60),
                            color = Color(0xFFFFE08A), fontSize = 40.sp, fontWeight = FontWeight.Bold)
                    }
                } else if (node == null) {
                    Text(statusLine, Modifier.align(Alignment.Center).padding(24.dp),
                        color = C.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }

            // Kazandıklarım paneli
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0x99000000))
                    .border(1.5.dp, Color(0xFF7A5E38), RoundedCornerShape(10.dp))
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text("KAZANDIKLARIN (bu oturum)", color = C.gold, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold, fontFamily = display)
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    ResChip(R.drawable.art_ust_altin, "$gainGold altın")
                    gainItems.forEach { (k, v) -> ResChip(matIcon(k), "$v ${matName(k)}") }
                    if (gainGold == 0L && gainItems.isEmpty())
                        Text("Henüz yok: kayayı kır!", color = C.muted, fontSize = 13.sp)
                }
                // Beklemedeki AFK-eşdeğer kazançlar (birim dolunca envantere geçer)
                val pend = pending.entries.filter { it.value in 0.05..0.999 }
                if (pend.isNotEmpty()) {
                    Text("Birikiyor: " + pend.joinToString("  ") {
                        (if (it.key == "Gold") "Altın" else matName(it.key)) + " %" + (it.value * 100).toInt()
                    }, color = C.muted, fontSize = 12.sp)
                }
                Text("Her kaya, harcadığın süre kadar AFK kazancı verir; küçük miktarlar birikir ve %100 olunca envanterine eklenir (altın doğrudan altınına).",
                    color = C.muted, fontSize = 11.sp, lineHeight = 14.sp)
            }

            Text(
                "Kayanın üstüne parmağını bas ve basılı tut; bırakırsan ilerleme geri alınır. " +
                "Elle kazı, AFK ile aynı saatlik kazancı verir (2 saat elle kazmak ≈ 2 saat AFK; " +
                "küçük kazançlar birikir ve tam birim olunca gelir). Kazma AFK'daki hızda şarj kaybeder. " +
                "Maden gezisi sürerken kapalıdır; haritada AFK iken açıktır.",
                color = C.muted, fontSize = 12.sp, lineHeight = 15.sp,
            )
        }
    }
}

/**
 * Suspends until the next frame and returns its timestamp. Taking one before the loop gives a
 * baseline, so the first dt covers a single frame.
 */
private suspend fun nextFrameNanos(): Long = withFrameNanos { it }

// Kaya sprite'ı + kırılma ilerlemesine göre üzerine çizilen çatlaklar ve halka.
@Composable
private fun RockCanvas(kind: Int, prog: Float) {
    val (c1, _, shine) = kindColors(kind)
    // The sprite follows the same kind mapping as the colours and names.
    val res = when (kind) { 1 -> R.drawable.rock_altin; 3 -> R.drawable.rock_nadir; else -> R.drawable.rock_cevher }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Image(painterResource(res), null,
            modifier = Modifier.fillMaxSize().padding(14.dp), contentScale = ContentScale.Fit)
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width; val h = size.height
            val cx = w / 2f; val cy = h / 2f
            // The crack length scales with 0.34 of the shorter side.
            val r = minOf(w, h) * 0.34f
            // ilerlemeye göre çıkan çatlaklar
            val crackN = (8 * prog).toInt()
            // The fixed seed regenerates the same sequence on every draw. Earlier cracks therefore
            // stay in place as new ones are added.
            val rnd = Random(11)
            for (i in 0 until crackN) {
                // The angle spans roughly one full turn. Each crack bends at half its length,
                // offset by 0.4 rad, and ends at 0.5 to 1.05 times r.
                val ang = rnd.nextFloat() * 6.283f
                val len = r * (0.5f + rnd.nextFloat() * 0.55f)
                val path = Path().apply {
                    moveTo(cx, cy)
                    lineTo(cx + cos(ang + 0.4f) * len * 0.5f, cy + sin(ang + 0.4f) * len * 0.5f)
                    lineTo(cx + cos(ang) * len, cy + sin(ang) * len)
                }
                // A wide dark stroke under a thin light one makes each crack look outlined.
                drawPath(path, Color(0xFF120A05), style = Stroke(4.dp.toPx(), cap = StrokeCap.Round))
                drawPath(path, shine.copy(alpha = 0.85f), style = Stroke(1.6.dp.toPx(), cap = StrokeCap.Round))
            }
            // ilerleme halkası
            val sw = 7.dp.toPx()
            // The ring radius is inset by the stroke width so the full stroke stays inside the
            // canvas. For example, a 250 px canvas with a 7 px stroke gives a radius of 118 px.
            val rr = minOf(w, h) / 2f - sw
            drawArc(Color(0x66000000), 0f, 360f, false, topLeft = Offset(cx - rr, cy - rr),
                size = Size(rr * 2, rr * 2), style = Stroke(sw))
            // The arc starts at the top (-90°) and sweeps clockwise by 360 × progress degrees.
            drawArc(c1, -90f, 360f * prog, false, topLeft = Offset(cx - rr, cy - rr),
                size = Size(rr * 2, rr * 2), style = Stroke(sw, cap = StrokeCap.Round))
        }
    }
}

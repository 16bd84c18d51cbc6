package com.alvotia.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm

/** Sunucu ortak haftalık görevleri: herkesin ilerlemesi toplanır; hedef
 *  tutunca yeterli katkı yapan herkes ödül alır. */
private fun goalIcon(kind: String): String = when (kind) {
    "bosses" -> "👹"; "crates" -> "📦"; "trades" -> "🛒"; "arena" -> "🏟"
    "kills" -> "⚔"; "veins" -> "⛏"; "crafted" -> "🔨"; "salvaged" -> "♻"
    else -> "🌍"
}

/**
 * Only the two largest units are shown. For example, 90061 seconds gives "1g 1sa", and the minutes
 * are dropped.
 */
private fun dur(sec: Int): String {
    val d = sec / 86400; val h = (sec % 86400) / 3600; val m = (sec % 3600) / 60
    return when { d > 0 -> "${d}g ${h}sa"; h > 0 -> "${h}sa ${m}dk"; else -> "${m}dk" }
}

@Composable
fun ServerGoalsPage(vm: GameVm) {
    val wid = vm.me?.worldId
    PollWhileVisible(wid, 60_000) { loadServerGoalsQuiet(vm) }
    // Nothing below is drawn until the first goals payload arrives.
    val s = vm.serverGoals ?: run { ClanHint("Yükleniyor…"); return }
    ClanHint("Her hafta (Pazartesi 00:00 TR) sunucuya 2 ortak görev gelir. " +
        "Herkesin yaptığı ilerlemeye eklenir; hafta bitmeden hedef tutarsa, " +
        "görevin %0,5'i kadar katkı yapan herkes ödül alır. İlk 3 katkıcı ekstra kazanır.")
    if (s.goals.isEmpty()) ClanHint("Henüz görev yok.")
    s.goals.forEach { g ->
        val succ = g.status == "Succeeded"
        Section("${goalIcon(g.kind)} ${g.name}" +
            (if (g.status == "Active") "" else if (succ) "  ✔" else "  ✖")) {
            Text(g.description, color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Dividing by at least 1 avoids a zero divisor when target is 0. The clamp stops the
            // bar overflowing: progress 1500 of target 1000 still draws as 1.0.
            val frac = (g.progress.toFloat() / g.target.coerceAtLeast(1L).toFloat()).coerceIn(0f, 1f)
            GameBar(frac, Color(if (succ) 0xFF3DBE6A else 0xFFFFB02E), 22.dp,
                "${fmtN(g.progress)} / ${fmtN(g.target)}")
            Line("Senin katkın", "${fmtN(g.mine)} (ödül için en az ${fmtN(g.minContribution)})")
            // Any status other than Succeeded or Failed shows the remaining time.
            Line("Durum", when {
                succ -> "Hedef tuttu!"
                g.status == "Failed" -> "Hedef tutmadı"
                else -> "Bitmesine ${dur(g.endsInSeconds)}"
            })
            ClanHint("Ödül: ${g.reward}")
            // Claimable wins over claimed. Busy disables the button so no second claim starts. The
            // shortfall hint appears only for succeeded goals that are neither.
            if (g.claimable) FancyButton("ÖDÜLÜ AL", enabled = !vm.busy, fontSize = 16,
                modifier = Modifier.fillMaxWidth()) { serverGoalClaim(vm, g.id) }
            else if (g.claimed) ClanHint("Ödül alındı.")
            else if (succ && g.mine < g.minContribution)
                ClanHint("Ödül için katkın yetersiz kaldı.")
            if (g.top.isNotEmpty()) {
                Text("En çok katkı yapanlar", color = C.gold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                DamageTable(g.top)
            }
        }
    }
}

/*
 * Shows a one-line tutorial banner driven by a bitmask of finished steps kept on the view model.
 * Bit i of vm.tutMask marks tutSteps[i] as done, and the bar shows the lowest-index step whose bit
 * is clear. GİT hands that step's tab and hub to the caller's go callback and reveals the hint,
 * while ATLA delegates to vm.tutSkip.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm

/**
 * A step's list index is its bit position in the mask, so reordering or inserting entries changes
 * which stored bits refer to which step.
 */
private val tutSteps = listOf(
    TutStep("Bir haritada AFK başlat", "Şehir Dışı sekmesinde Çayır'ı seç ve BAŞLAT'a bas; sen yokken savaşır ve ganimet kazanır.", 1),
    TutStep("Bir ganimet kasası aç", "Çanta → Kasalar sekmesinden bir kasa aç; içinden eşya, malzeme ya da parça çıkar.", 2, "crates"),
    TutStep("Yeni eşyayı giy", "Çanta'dan bir eşyaya dokun ve TAK; daha güçlü olan ▲ ile işaretlidir.", 2, "bag"),
    TutStep("Pot al", "Kahraman sekmesinde pot satın al/kemere koy; can azalınca otomatik içilir.", 0),
    TutStep("Demirci'de bir eşya üret", "Şehir → Demirci sekmesinden bir eşya üretimine başla (süreli).", 3, "forge"),
    TutStep("Günlük ödülünü al", "Üstteki ☰ menüden Günlük sayfasını aç; giriş ödülünü ve görevleri al.", -1),
    TutStep("Pazar ve Müzayede'ye bak", "Şehir sekmesinde Pazar'ı gez; Müzayede sekmesinde açık artırmaları gör.", 3, "market"),
    TutStep("Bir klana katıl", "Topluluk → Klan: bir klana başvur ya da (Sv10, 20.000 altın) kendin kur.", 4, "clan"),
    TutStep("Profilini düzenle", "Topluluk → Profilim: resim seç ve kendini tanıtan bir açıklama yaz.", 4, "profile"),
)

@Composable
fun TutorialBar(vm: GameVm, go: (Int, String?) -> Unit) {
    val mask = vm.tutMask
    // A mask of -1 is checked here, but a mask with all nine low bits set also hides the bar,
    // because idx below comes out null.
    if (mask == -1 || vm.me == null) return // rehber kapalı ya da oyuncu yok
    // mask'ta biti kapalı olan ilk adım gösterilir
    val idx = tutSteps.indices.firstOrNull { mask and (1 shl it) == 0 } ?: return
    // Only bits within the step indices are counted. For example, mask 0b101 gives idx 1 and done
    // 2, so the counter reads 3/9 while the second step is shown.
    val done = tutSteps.indices.count { mask and (1 shl it) != 0 }
    // Keyed on idx, so the hint collapses again whenever the shown step changes.
    var open by remember(idx) { mutableStateOf(false) }
    val step = tutSteps[idx]
    val shape = RoundedCornerShape(10.dp)
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp)
            .clip(shape)
            .background(Brush.verticalGradient(listOf(Color(0xFF3F3A20), Color(0xFF241F10))))
            .border(1.5.dp, Color(0xFFF0C050), shape)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("${done + 1}/${tutSteps.size}", color = C.gold, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = display)
            Text(step.title, color = C.text, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, modifier = Modifier.weight(1f))
            // Navigation runs first; the hint then stays open until idx changes.
            FancyButton(
                "GİT", modifier = Modifier.width(78.dp), height = 36.dp, fontSize = 13, primary = true,
                onClick = { go(step.tab, step.hub); open = true },
            )
            // The bar moves on only once tutMask changes and this composable recomposes.
            FancyButton(
                "ATLA", modifier = Modifier.width(84.dp), height = 36.dp, fontSize = 13, primary = false,
                onClick = { vm.tutSkip() },
            )
        }
        // The hint appears only after GİT has been pressed for the current step.
        if (open) {
            Text(step.hint, color = C.muted, fontSize = 12.sp, lineHeight = 13.sp)
        }
    }
}

/**
 * A tutorial step: title [title], hint [hint], tab [tab]
 * and an optional hub section [hub].
 */
private data class TutStep(
    val title: String,
    val hint: String,
    val tab: Int,
    val hub: String? = null,
)

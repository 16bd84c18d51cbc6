/*
 * Renders the report form, which sends a category, an optional player name and a description
 * through the view model. ReportPage loads the send status once, keeps category, target and text
 * in remembered state, and enables sending only when the status is true, the trimmed text reaches
 * ReportMin and the view model is not busy. sendReport posts the fields as JSON, stores the status
 * the server returns, sets a thank-you message and calls back so the page clears its fields.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.Net
import com.alvotia.app.data.ReportStatus
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Hata / Hile bildir sayfası.

private val ReportCats = listOf(
    "Bug" to "Hata",
    "Cheat" to "Hile",
    "BadName" to "Kötü isim",
    "Abuse" to "Küfür / taciz",
    "Other" to "Diğer",
)
/**
 * ReportMin is checked against trimmed text, but ReportMax caps the raw text as typed, so spaces
 * count toward the cap and not toward the minimum.
 */
private const val ReportMin = 10
private const val ReportMax = 800

// Çok satırlı giriş alanı: koyu gradyan zemin ve gradyan kenarlık.
@Composable
private fun GameFieldMulti(
    value: String,
    onChange: (String) -> Unit,
    hint: String,
) {
    // The same shape is passed to both clip and border, so the background and the gradient edge
    // follow the same corners.
    val shape = RoundedCornerShape(10.dp)
    Box(
        Modifier.fillMaxWidth()
            .heightIn(min = 120.dp)
            .clip(shape)
            .background(Brush.verticalGradient(listOf(Color(0xFF120C07), Color(0xFF2A1E13))))
            .border(2.dp, Brush.verticalGradient(listOf(Color(0xFFB8914A), Color(0xFF5A4122))), shape)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Box stacks its children, so the hint sits under the text field and is drawn only while
        // the value is empty.
        if (value.isEmpty()) Text(hint, color = Color(0xFF9A8A6C), fontSize = 16.sp)
        BasicTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(Color(0xFFFFF1C8), fontSize = 17.sp, fontWeight = FontWeight.Medium),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            minLines = 4,
            cursorBrush = SolidColor(Color(0xFFF0C050)),
        )
    }
}

@Composable
fun ReportPage(vm: GameVm) {
    // The Unit key makes the status load once when the page enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadReportStatus() }

    var cat by remember { mutableStateOf("Bug") }
    var target by remember { mutableStateOf("") }
    var text by remember { mutableStateOf("") }
    // Compared with == true and == false rather than used directly, so any value other than true
    // keeps sending disabled and only false shows the used-up notice.
    val can = vm.reportCanSend
    // Example: "   short  " trims to 5 characters, below 10, so sending stays disabled.
    val canNow = (can == true) && text.trim().length >= ReportMin && !vm.busy

    Section("Hata / Hile bildir") {
        Text(
            "Bir hata, hile ya da uygunsuz isim gördüysen bize yaz. Günde 1 bildirim gönderebilirsin; boş yere göndermek hakkını yakar.",
            color = C.muted, fontSize = 13.sp, lineHeight = 17.sp,
        )

        // KATEGORİ
        Text("Kategori", color = C.gold, fontSize = 15.sp,
            fontWeight = FontWeight.Bold, fontFamily = display)
        FlowRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Picking a category only changes cat and leaves target and text as they are.
            ReportCats.forEach { (k, lbl) ->
                FancyButton(lbl, compact = true, primary = cat == k, height = 44.dp, fontSize = 13,
                    onClick = { cat = k })
            }
        }

        // HEDEF OYUNCU (isteğe bağlı)
        if (cat == "Cheat" || cat == "BadName" || cat == "Abuse") {
            // Target is capped at 40 characters. It stays in state when the category changes to
            // one that hides this field, and the send button still sends it.
            GameField(target, { target = it.take(40) }, "Bildirilen oyuncunun adı (isteğe bağlı)", singleLine = true)
        }

        // AÇIKLAMA
        Text("Açıklama", color = C.gold, fontSize = 15.sp,
            fontWeight = FontWeight.Bold, fontFamily = display)
        // take truncates pasted input as well as typed input at ReportMax.
        GameFieldMulti(text, { text = it.take(ReportMax) },
            "Ne oldu? Nerede, ne zaman, nasıl tekrarlanır? (en az $ReportMin karakter)")
        // The counter turns to the danger colour only for 1 to 9 trimmed characters. For example,
        // 0 stays muted, 5 is flagged and 10 is muted again.
        val len = text.trim().length
        Text(
            "$len/$ReportMax",
            color = if (len in 1 until ReportMin) C.danger else C.muted,
            fontSize = 12.sp,
        )

        // DURUM + GÖNDER
        if (can == false) {
            Text(
                "Bugünkü bildirim hakkını kullandın. Yarın tekrar gönderebilirsin.",
                color = Color(0xFFFFB347), fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        }
        // Sends trimmed values. The fields are cleared only through the done callback, after
        // sendReport's post has returned.
        FancyButton(
            "GÖNDER", canNow,
            modifier = Modifier.fillMaxWidth(), height = 52.dp, fontSize = 18,
            onClick = { vm.sendReport(cat, target.trim(), text.trim()) { text = ""; target = "" } },
        )
    }
}

// Sends the report; the server answers with the new status (one report a day).
fun GameVm.sendReport(category: String, target: String, text: String, done: () -> Unit) = run(true) {
    // Building the body with buildJsonObject escapes the user's text, and target is sent even when
    // it is empty.
    val body = buildJsonObject { put("category", category); put("target", target); put("text", text) }.toString()
    // The server's answer replaces the local flag. If post throws, the lines after it never run,
    // so no message is shown and the fields are kept.
    reportCanSend = Net.post<ReportStatus>("/api/report", body).canSend
    message = "Bildirimin gönderildi. Teşekkürler!"; done()
}

package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.data.ChatMsg

@Composable
private fun ChatBox(busy: Boolean, msgs: List<ChatMsg>, onName: (ChatMsg) -> Unit, hint: String, canSend: Boolean, modifier: Modifier = Modifier, onSend: (String, () -> Unit) -> Unit) {
    var text by remember { mutableStateOf("") }
    val scroll = rememberScrollState()
    // Keyed on the message count, so any add or removal scrolls to the bottom; a change that keeps
    // the count does not scroll.
    LaunchedEffect(msgs.size) { scroll.animateScrollTo(scroll.maxValue) }
    // Sends the trimmed text; the input is cleared only once the caller confirms.
    val send: () -> Unit = remember(onSend) {
        {
            // The lambda reads text through its state delegate when it runs, so the remembered
            // lambda still sends the current input.
            val t = text.trim()
            // Whitespace-only input sends nothing; "  hi " is sent as "hi".
            if (t.isNotEmpty()) onSend(t) { text = "" }
        }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Scrolling comes before padding, so the padding scrolls with the messages.
        Column(Modifier.fillMaxWidth().weight(1f).heightIn(min = 90.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFF1C130B)).border(1.dp, Color(0xFF5A4326), RoundedCornerShape(10.dp)).verticalScroll(scroll).padding(8.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            if (msgs.isEmpty()) Text(hint, color = C.muted, fontSize = 13.sp)
            msgs.forEach { m ->
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        // Own names are not clickable, so onName only fires for other senders.
                        Text(m.from, color = if (m.mine) C.gold else Color(0xFF8FD0FF), fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable(enabled = !m.mine) { onName(m) })
                        Text(clock(m.at), color = C.muted, fontSize = 12.sp)
                    }
                    Text(m.text, color = C.text, fontSize = 14.sp, lineHeight = 18.sp)
                }
            }
        }
        if (canSend) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Input is cut to 200 characters, so longer pasted text is truncated rather
                    // than refused.
                    GameField(text, { text = it.take(200) }, "Mesaj yaz…", onDone = { send() })
                }
                // Disabled while busy or while the text is blank.
                FancyButton("GÖNDER", text.isNotBlank() && !busy, modifier = Modifier.width(104.dp), fontSize = 13, onClick = { send() })
            }
        } else {
            Text("Sohbet için en az 3. seviye olmalısın.", color = Color(0xFFFF8A8A), fontSize = 13.sp)
        }
    }
}

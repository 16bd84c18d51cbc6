package com.alvotia.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.data.ChatMsg
import com.alvotia.app.data.FriendEntry

// ---------- DOĞRUDAN MESAJ (arkadaş ↔ arkadaş) ----------
@Composable
private fun DmView(vm: GameVm, peer: FriendEntry, modifier: Modifier, onBack: () -> Unit) {
    // bu sohbet açıkken DM'i yenile
    PollWhileVisible(peer.playerId, 8_000L) { vm.pollDm(peer.playerId) }
    // This runs when the peer changes or the view leaves composition, so flushWidget is called
    // once per closed conversation.
    DisposableEffect(peer.playerId) { onDispose { vm.flushWidget() } }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FancyButton("◀ GERİ", primary = false, modifier = Modifier.width(100.dp), fontSize = 13, height = 40.dp, onClick = { onBack() })
            Column(Modifier.weight(1f).clickable { vm.openProfile(peer.playerId) }) {
                Text(peer.name, color = C.gold, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text("Sv ${peer.level} • profil için dokun", color = C.muted, fontSize = 12.sp)
            }
        }
        // While busy is true, the send button is disabled.
        ChatBox(vm.busy, vm.dmChat, { vm.openProfile(it.fromId) },
            emptyHint = "Henüz mesaj yok. ${peer.name} ile sohbet başlat.", fillHeight = true,
            modifier = Modifier.weight(1f), onSend = { text, done -> sendDm(vm, peer, text, done) })
    }
}
@Composable
private fun ChatBox(
    busy: Boolean, msgs: List<ChatMsg>, onTapName: (ChatMsg) -> Unit, emptyHint: String,
    fillHeight: Boolean, modifier: Modifier, onSend: (String, () -> Unit) -> Unit,
) {
    var input by remember { mutableStateOf("") }
    val list = remember { LazyListState() }
    // This is keyed on the count, so it scrolls to the newest message when messages are added or
    // removed, but not when a message changes in place. The empty guard avoids scrolling to index
    // -1.
    LaunchedEffect(msgs.size) { if (msgs.isNotEmpty()) list.animateScrollToItem(msgs.size - 1) }
    Column(modifier.panelBg(13f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        LazyColumn(Modifier.fillMaxWidth().weight(1f), state = list, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The hint row appears only with no messages, so item positions match msgs whenever
            // the scroll above targets them.
            if (msgs.isEmpty()) item { Text(emptyHint, color = C.muted, fontSize = 12.sp) }
            // Compose throws on duplicate keys, so message ids must be unique within the list.
            items(msgs, key = { it.id }) { m ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${m.name}: ", color = C.gold, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable { onTapName(m) })
                    Text(m.text, color = C.text, fontSize = 12.sp, modifier = Modifier.weight(1f))
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Box(Modifier.weight(1f).fillMaxHeight().panelBg(9f).padding(horizontal = 10.dp, vertical = 8.dp)) {
                if (input.isEmpty()) Text("Mesaj yaz...", color = C.muted, fontSize = 14.sp)
                BasicTextField(value = input, onValueChange = { input = it }, textStyle = TextStyle(color = C.text, fontSize = 14.sp), cursorBrush = SolidColor(C.gold), singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            // Trimmed and capped at 200 characters, so "  hi  " is sent as "hi" and blank input
            // sends nothing. The box is cleared only when onSend calls done, so a send that never
            // calls it keeps the text.
            FancyButton("GÖNDER", enabled = !busy, fontSize = 13, onClick = {
                val t = input.trim().take(200)
                if (t.isNotEmpty()) onSend(t) { input = "" }
            })
        }
    }
}

package com.alvotia.app

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.alvotia.app.data.Character
import com.alvotia.app.ui.Text
import com.alvotia.app.ui.display

class TopBarWorldSlot(private val me: Character) {
@Composable fun BoxScope.Content() {
// softWrap off and maxLines 1 keep a long world name on a single line in the top bar.
Text("☰ ${me.worldName}", color = Color(0xFFF0C050), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = display, softWrap = false, maxLines = 1)
}
}

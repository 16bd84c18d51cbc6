/*
 * Shows the character's world name after a menu glyph as one bold, unwrapped line; it extends
 * BoxScope, so it must be called inside a Box.
 */
package com.alvotia.app

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.alvotia.app.ui.C
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.alvotia.app.data.Character
import com.alvotia.app.ui.Text
import com.alvotia.app.ui.display

class TopBarWorldSlot(private val me: Character) {
@Composable fun BoxScope.Content() {
Text("☰ ${me.worldName}", color = C.gold, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = display, softWrap = false, maxLines = 1)
}
}

/*
 * Holds the game's shared palette as Compose Color constants, each given as a 0xAARRGGBB value
 * with full alpha, plus one size.
 */
package com.alvotia.app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Oyun renk paleti. */
object C {
    val Bg = Color(0xFF1B1510)
    val Panel = Color(0xFF2A2118)
    val Panel2 = Color(0xFF382C20)
    val Border = Color(0xFF6B5233)
    val gold = Color(0xFFF0C050)
    val text = Color(0xFFF6ECD6)
    val muted = Color(0xFFC4B497)
    val danger = Color(0xFFFF6B6B)
    val ok = Color(0xFF7BE29A)
    val Blue = Color(0xFF4C93FF)
    val Common = Color(0xFF9AA3AE)
    val rare = Color(0xFF3B9BFF)
    val mapItem = Color(0xFFFFA630)
    val craft = Color(0xFFFF8A2A)
    val textHi = Color(0xFFFFF8E8)
    val panelHi = Color(0xFF4A3A28)
    val goldBg = Color(0xFF5A4520)
    val red = Color(0xFFE5303C)
    val green = Color(0xFF3DBE6A)
    val bonusGreen = Color(0xFF5FD38A)
    val accent = Color(0xFF8E5BD9)
    /**
     * The one Dp value in this object; every other member is a Color.
     */
    val r6 = 6.dp
}

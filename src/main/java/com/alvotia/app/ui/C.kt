package com.alvotia.app.ui

import androidx.compose.ui.graphics.Color

/** Oyun renk paleti. */
object C {
    /**
     * Values are 0xAARRGGBB; the leading FF keeps every color fully opaque, so dropping it makes
     * them transparent.
     */
    val Bg = Color(0xFF1B1510)
    val Panel = Color(0xFF2A2118)
    val Panel2 = Color(0xFF382C20)
    val Border = Color(0xFF6B5233)
    val Gold = Color(0xFFF0C050)
    val Text = Color(0xFFF6ECD6)
    val Muted = Color(0xFFC4B497)
    val Danger = Color(0xFFFF6B6B)
    val Ok = Color(0xFF7BE29A)
    val Blue = Color(0xFF4C93FF)
    val Common = Color(0xFF9AA3AE)
    val Rare = Color(0xFF3B9BFF)
    val MapItem = Color(0xFFFFA630)
    val Craft = Color(0xFFFF8A2A)
}

/*
 * Groups a scene's colors: three sky tones, a glow, two hill colors and an integer fg.
 */
package com.alvotia.app.ui

import androidx.compose.ui.graphics.Color

private class ScenePalette private constructor(
    val sky0: Color,
    val sky1: Color,
    val sky2: Color,
    val glow: Color,
    val hill1: Color,
    val hill2: Color,
    val fg: Int,
)

package com.alvotia.app.widget

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * Square and wide widget size presets, in dp.
 */
private val SMALL = DpSize(100.dp, 100.dp)
private val WIDE = DpSize(250.dp, 100.dp)

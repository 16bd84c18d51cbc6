package com.alvotia.app

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.alvotia.app.ui.hills
import kotlin.random.Random

/** Gece sahnesi: yıldızlı gök, ay ve üst üste tepe siluetleri (giriş ve yükleme ekranları). */
@Composable
fun NightScene(modifier: Modifier = Modifier) {
    // Sabit tohum: yıldızlar her çizimde aynı yerde kalır (x, y, boy oranları).
    val stars = remember { Random(7).let { r -> List(70) { Triple(r.nextFloat(), r.nextFloat() * 0.6f, 0.5f + r.nextFloat()) } } }
    Canvas(modifier) {
        drawRect(Brush.verticalGradient(listOf(Color(0xFF0B1026), Color(0xFF1E1A3A), Color(0xFF3A2A3E))))
        stars.forEach { (x, y, s) -> drawCircle(Color.White.copy(alpha = 0.35f + 0.4f * (s - 0.5f)), s * 1.6f, Offset(x * size.width, y * size.height)) }
        val moon = Offset(size.width * 0.78f, size.height * 0.16f)
        drawCircle(Brush.radialGradient(listOf(Color(0x55FFE9A8), Color.Transparent), moon, size.minDimension * 0.22f), size.minDimension * 0.22f, moon)
        drawCircle(Color(0xFFF6E7B8), size.minDimension * 0.07f, moon)
        hills(Color(0xFF231B33), size.height * 0.70f, size.height * 0.08f, 0f)
        hills(Color(0xFF17111F), size.height * 0.80f, size.height * 0.07f, 2.1f)
        hills(Color(0xFF0C0810), size.height * 0.90f, size.height * 0.05f, 4.2f)
    }
}

/*
 * Draws one page of the world map: a cropped full-page background, a radial shade, and up to four
 * MapNode stages. Page p shows the maps at indices p·4 through p·4+3. Each node's x comes from
 * RoadImgX and its row from the slot, and pageNodePos turns both into fractions of the page size.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.alvotia.app.data.MapInfo

/** Draws one page of the world map as children of a BoxWithConstraintsScope. */
@Composable
fun BoxWithConstraintsScope.WorldMapPage(
    bgIds: List<Int>, p: Int, maps: List<MapInfo>, activeMapId: Int?, activeLeft: Int, activeTotal: Int,
    bossMaps: Set<Int>, mineMaps: Set<Int>, onPick: (MapInfo) -> Unit
) {
    // Raw dp floats, so a fraction times w or h is a dp offset.
    val w = maxWidth.value; val h = maxHeight.value
    // bgIds must have an entry for page p. The image is cropped to fill the page, not stretched.
    Image(painter = painterResource(bgIds[p]),
        contentDescription = null, modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop)
    // This shade is lighter than the world map box's at 0x55 over the same 900 px radius, and it
    // darkens toward the corners.
    Box(Modifier.fillMaxSize().background(Brush.radialGradient(
        listOf(Color.Transparent, Color(0x44301808)), radius = 900f)))
    // four nodes per page
    for (j in 0 until 4) {
        // Page p shows maps p*4 to p*4+3; a short last page just skips the missing slots.
        val m = maps.getOrNull(p * 4 + j) ?: continue
        // Slot rows are 0.125, 0.375, 0.625 and 0.875 of the height; a missing RoadImgX entry
        // falls back to centre 0.5.
        val (fx, fy) = pageNodePos(RoadImgX.getOrElse(p * 4 + j) { 0.5f }, j * 0.25f + 0.125f, w, h)
        // The fractions from pageNodePos times w and h give dp offsets, so on an 800 dp tall page
        // a 0.5 fraction lands at 400 dp.
        MapNode(m, (w * fx).dp, (h * fy).dp, activeMapId, activeLeft, activeTotal,
            bossMaps, mineMaps, onPick)
    }
}

package com.alvotia.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.CrateInfo
import com.alvotia.app.data.Item
import kotlinx.coroutines.delay

/** Eşya hücresi: nadirlik zemini, çizim, seviye; boş hücre için item null. */
@Composable
fun ItemCell(
    item: Item?, modifier: Modifier = Modifier, size: Dp = 64.dp, equipped: Boolean = false,
    selected: Boolean = false, highlight: Boolean = false,
) {
    val shape = RoundedCornerShape(size * 0.14f)
    val rc = item?.let { rarityColor(it.rarity) } ?: Color(0xFF3A2D1E)
    Box(
        modifier.size(size).clip(shape)
            .background(Brush.verticalGradient(listOf(rc.copy(alpha = if (item == null) 0.35f else 0.45f), Color(0xFF1A120B))))
            .border(if (selected || highlight) 2.5.dp else 1.dp, if (selected) C.gold else if (highlight) Color(0xFFFFE08A) else rc, shape),
        contentAlignment = Alignment.Center,
    ) {
        if (item == null) return@Box
        GIcon(itemIcon(item), size * 0.78f, alpha = if (item.active) 1f else 0.45f)
        Text("${item.level}", Modifier.align(Alignment.BottomEnd).padding(end = 3.dp), C.text, (size.value * 0.2f).sp, FontWeight.Bold)
        if (equipped) Text("▲", Modifier.align(Alignment.TopStart).padding(start = 3.dp), C.ok, (size.value * 0.18f).sp)
        if (item.locked) Text("🔒", Modifier.align(Alignment.TopEnd), fontSize = (size.value * 0.16f).sp)
    }
}

/** Eşya çizimi. */
@Composable
fun ItemIcon(item: Item, size: Dp) = GIcon(itemIcon(item), size)

/** Listelerde tek eşya satırı: hücre, ad, slot ve seviye. */
@Composable
fun ItemRow(item: Item, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().panelBg(10f).clickable(onClick = onClick).padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        ItemCell(item, size = 48.dp)
        Column(Modifier.weight(1f)) {
            Text(item.name, color = if (item.rarity == "Common") C.text else rarityColor(item.rarity), fontSize = 14.sp,
                fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${slotTr(item.slot)} • Sv ${item.level} • ${rarityName(item.rarity)}", color = C.muted, fontSize = 12.sp)
        }
    }
}

/** Ana değer çubuğu; detail açıkken değer aralığı da yazılır. */
@Composable
fun MainValueBar(item: Item, detail: Boolean = false) {
    val m = item.main
    if (m == null) { Text("${item.mainValue}", color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold); return }
    val frac = if (m.max > m.min) (item.mainValue - m.min).toFloat() / (m.max - m.min) else 1f
    GameBar(frac, C.gold, 22.dp, "${m.label} ${item.mainValue}${m.unit}" + if (detail) " (${m.min}–${m.max})" else "")
}

/** Eşyanın damgaları; detail açıkken değer aralıklarıyla. */
@Composable
fun AffixLines(item: Item, detail: Boolean) {
    item.affixes.forEach { a ->
        Text("• ${a.name} +${a.value}${a.unit}" + if (detail) "  (${a.min}–${a.max})" else "", color = C.ok, fontSize = 13.sp)
    }
}

/** Çantada malzeme yığını hücresi. */
@Composable
fun MatStackCell(s: MatStack, size: Dp, modifier: Modifier = Modifier) {
    Box(
        modifier.size(size).clip(RoundedCornerShape(size * 0.14f)).background(Color(0xFF2A1E13))
            .border(1.dp, C.craft.copy(alpha = 0.7f), RoundedCornerShape(size * 0.14f)),
        contentAlignment = Alignment.Center,
    ) {
        GIcon(matIcon(s.key), size * 0.7f)
        Text("${s.count}", Modifier.align(Alignment.BottomEnd).padding(end = 3.dp), C.text, (size.value * 0.2f).sp, FontWeight.Bold)
    }
}

/** Kasa hücresi: simge, adet, tür ve harita; dokununca bir kasa açılır. */
@Composable
fun CrateCell(info: CrateInfo, vm: GameVm) {
    Column(
        Modifier.width(96.dp).panelBg(12f).clickable(!vm.busy) { vm.openCrates(info) }.padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box { GIcon(crateIcon(info.kind), 64.dp); Text("×${info.count}", Modifier.align(Alignment.BottomEnd), C.gold, 14.sp, FontWeight.Bold) }
        Text(info.kindName, color = C.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2)
        if (info.mapName.isNotBlank()) Text(info.mapName, color = C.muted, fontSize = 10.sp, textAlign = TextAlign.Center, maxLines = 1)
    }
}

/** Açımdan çıkan eşya karosu; sırası [index] kadar gecikmeyle belirir. */
@Composable
fun CrateItemTile(item: Item, index: Int, onClick: () -> Unit) {
    val s = remember { Animatable(0f) }
    LaunchedEffect(Unit) { delay(index * 45L); s.animateTo(1f, spring(dampingRatio = 0.5f)) }
    Column(
        Modifier.width(72.dp).graphicsLayer { scaleX = s.value; scaleY = s.value }.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ItemCell(item, size = 64.dp)
        Text(item.name, color = rarityColor(item.rarity), fontSize = 10.sp, textAlign = TextAlign.Center, maxLines = 2)
    }
}

/** Üretim maliyeti çipi: gereken miktar, eldeki yetmezse kırmızı. */
@Composable
fun CostChip(icon: Int, need: Int, have: Number) = ResChip(icon, "$need", if (have.toLong() >= need) C.text else C.danger)

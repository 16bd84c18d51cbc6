package com.alvotia.app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanBrief

@Composable
fun ClanRankingList(vm: GameVm) {
    var selected by remember { mutableStateOf<ClanBrief?>(null) }

    // Puan sıralı listeyi ve kendi klanını çek; dünya değişince yenile.
    val wid = vm.me?.worldId
    // This effect also runs when wid is null. Both loads run one after the other inside the same
    // effect.
    LaunchedEffect(wid) { loadClanRankingQuiet(vm); loadClanQuiet(vm) }

    // Anlık değerleri tek seferde yakala.
    val ranking = vm.clanRanking
    val myClan = vm.myClan
    val myClanId = myClan?.clan?.info?.id

    // Yüklenene kadar gösterilecek bir şey yok → tek satır "yükleniyor".
    if (ranking == null) { ClanHint("Yükleniyor…"); return }
    ClanHint("${ranking.size} klan • puana göre. Klana dokun: savaş başlat ya da başvur.")
    // An empty list still shows the "0 klan" hint above this line.
    if (ranking.isEmpty()) ClanHint("Henüz klan yok.")

    // Liste uzayabilir: yüksekliği ekran boyuna göre sınırla ve içeride kaydır.
    // Küçük ekranda (700dp altı) daha sıkı sınır, normal için biraz geniş.
    val screenH = LocalConfiguration.current.screenHeightDp
    // The list's maximum height is the screen height minus a fixed reserve. For example, a 640dp
    // screen leaves 640 − 270 = 370dp, and an 800dp screen leaves 800 − 330 = 470dp.
    val listMax = (screenH - (if (screenH < 700) 270 else 330)).dp
    Column(
        Modifier.fillMaxWidth().heightIn(max = listMax).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        ranking.forEachIndexed { i, b ->
            val mine = b.id == myClanId
            ClanRow(
                modifier = if (mine) Modifier.border(2.dp, C.gold, RoundedCornerShape(10.dp)) else Modifier,
                onClick = { selected = b }
            ) {
                // Positions are 1-based, and the top three are shown in gold.
                Text("${i + 1}", Modifier.width(26.dp),
                    color = if (i < 3) C.gold else C.muted, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                EmojiBadge(clanIcon(b.iconId), 38.dp)
                Column(Modifier.weight(1f)) {
                    Text(b.name + if (mine) "  (senin klanın)" else "",
                        color = if (mine) C.gold else C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("${b.members}/${b.capacity} üye • lider ${b.leaderName}", color = C.muted, fontSize = 12.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Text("${b.points}", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

    selected?.let { b ->
        ClanProfilePopup(vm, b, rank = ranking.indexOfFirst { it.id == b.id } + 1) { selected = null }
    }
}

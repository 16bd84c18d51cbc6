/*
 * Renders the result section of one crate opening from a CrateOpenResponse, together with separate
 * lists of item tiles and other results. A summary line, an optional note and an auto-salvage row
 * come first, and each appears only when the response has data for it. Item tiles are handed to
 * CratesTilesContent. That class reads the same page and selection states that PageNav and tile
 * taps write, so changing the page redraws only the visible slice.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.R
import com.alvotia.app.data.CrateOpenResponse
import com.alvotia.app.data.CrateResult
import com.alvotia.app.data.Item

/**
 * Bir sandık açımının sonuç bölümü: özet satırı, not, otomatik parçalama,
 * eşya karoları, diğer sonuçlar ve sayfa gezintisi.
 */
internal class CratesResultContent(
    private val r: CrateOpenResponse,
    private val items: List<Item>,
    private val valuable: Int,
    private val others: List<CrateResult>,
    private val pages: Int,
    private val per: Int,
    private val page: MutableIntState,
    private val vm: GameVm,
    private val sel: MutableState<String>,
) {
    /**
     * The scope argument is not read; the body emits its children straight into the calling
     * Column.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Each optional segment is added only when it is nonzero or nonempty. For example, 5
        // results, 3 items, 0 valuable and 2 others give "5 sonuç • 3 eşya • 2 malzeme/parça" in
        // muted colour, and any valuable item switches the line to gold.
        Text(
            "${r.results.size} sonuç • ${items.size} eşya" +
                (if (valuable > 0) " • $valuable değerli ★" else "") +
                (if (others.isNotEmpty()) " • ${others.size} malzeme/parça" else ""),
            color = if (valuable > 0) C.gold else C.muted,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        r.note?.let { Text(it, color = C.danger, fontSize = 14.sp) }
        if (r.autoCount > 0) Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            GIcon(R.drawable.ic_anvil, 30.dp)
            // Each present part adds a ", +" prefix. The shards part appears only when autoShards
            // is positive, and the materials part only when autoMaterials is non-null and its any
            // is true; matsText's leading "+" is dropped so it is not doubled.
            val s = (if (r.autoShards > 0) ", +${r.autoShards} şarj parçası" else "") +
                (r.autoMaterials?.takeIf { it.any }?.let { ", +" + matsText(it).removePrefix("+") } ?: "")
            Text("Otomatik parçalandı: ${r.autoCount} eşya, +${r.autoParticles} parçacık$s",
                 color = Color(0xFFFFB066), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // Both conditions are needed because auto-salvaged items are reported in the anvil row
        // rather than in results.
        if (r.results.isEmpty() && r.autoCount == 0) {
            Text("Bir şey açılmadı.", color = C.muted, fontSize = 15.sp)
        }
        // Eşyalar sayfa sayfa, ekran genişliğine göre sarılan karolar olarak.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
            verticalArrangement   = Arrangement.spacedBy(6.dp),
        ) { CratesTilesContent(items, per, page, vm, sel)(this) }
        // Malzemeler/parçalar: karo değil, en fazla dört satırlık düz metin özeti.
        if (others.isNotEmpty()) Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            others.take(4).forEach {
                Text("• " + it.text, color = C.text, fontSize = 12.sp, maxLines = 2)
            }
            // With 6 others, four lines are shown and then "… ve 2 sonuç daha".
            if (others.size > 4) {
                Text("… ve ${others.size - 4} sonuç daha", color = C.muted, fontSize = 12.sp)
            }
        }
        // The setter writes the shared page state that CratesTilesContent reads to slice its
        // tiles, so page 2 with per 12 shows items 24–35.
        PageNav(page.intValue, pages, { page.intValue = it })
    }
}

package com.alvotia.app.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import com.alvotia.app.GameVm
import com.alvotia.app.data.Item

/**
 * Bir açımdan çıkan eşyaların geçerli sayfasını karo olarak gösterir; bir
 * karoya dokunmak o eşyayı seçer.
 */
internal class CratesTilesContent(
    private val items: List<Item>,
    private val per: Int,
    private val page: MutableIntState,
    private val vm: GameVm,
    private val sel: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Page p shows items from p*per up to p*per+per. Drop and take clamp, so a page past the
        // end shows no tiles. Example: with per 12, page 2 shows items 24 to 35.
        val visible = items.drop(page.intValue * per).take(per)
        visible.forEachIndexed { i, it ->
            // Açım sayacı ya da sayfa değişince karolar yeniden oluşturulur.
            key(vm.openCounter, page.intValue, i) {
                CrateItemTile(
                    it,
                    i,
                    { sel.value = it.id },
                )
            }
        }
    }
}

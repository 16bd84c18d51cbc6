/*
 * Renders a craft cost as chips inside a FlowRow. For each material it passes the recipe's amount
 * from CraftCost and the amount held in Mats, and it ends with gold compared against the
 * character's gold.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.alvotia.app.R
import com.alvotia.app.data.CraftCost
import com.alvotia.app.data.Character
import com.alvotia.app.data.Mats

/** Üretim maliyeti çipleri: yalnızca gereken malzemeler, ardından her zaman altın. */
internal class CostChips(private val c: CraftCost, private val m: Mats, private val me: Character) {
    @Composable
    fun FlowRowScope.Content() {
        // Materials with a zero or negative cost get no chip, so a recipe needing only wood and
        // gold yields two chips.
        if (c.metal > 0) CostChip(R.drawable.art_mat_metal, c.metal, m.metal)
        if (c.bronze > 0) CostChip(R.drawable.art_mat_bronze, c.bronze, m.bronze)
        if (c.silver > 0) CostChip(R.drawable.art_mat_silver, c.silver, m.silver)
        if (c.wood > 0) CostChip(R.drawable.art_mat_wood, c.wood, m.wood)
        if (c.leather > 0) CostChip(R.drawable.art_mat_leather, c.leather, m.leather)
        if (c.gem > 0) CostChip(R.drawable.art_mat_gem, c.gem, m.gem)
        if (c.diamond > 0) CostChip(R.drawable.art_mat_diamond, c.diamond, m.diamond)
        if (c.dust > 0) CostChip(R.drawable.art_mat_dust, c.dust, m.dust)
        // Gold gets a chip even when its cost is zero; its cost goes through toInt() while the
        // held gold is passed as is.
        CostChip(R.drawable.art_ust_altin, c.gold.toInt(), me.gold)
    }
}

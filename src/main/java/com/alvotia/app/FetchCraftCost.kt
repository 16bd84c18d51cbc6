/*
 * Fetches the crafting cost for a slot, level and option flags into craftCost.
 */
package com.alvotia.app

import com.alvotia.app.data.CraftCost
import com.alvotia.app.data.Net

suspend fun GameVm.fetchCraftCost(slot: String, level: Int, diamond: Boolean, quality: Int, craftMat: Boolean, premiumLegend: Boolean) {
    // Booleans appear as true or false in the query, and a JSON null response clears craftCost.
    craftCost = Net.json.decodeFromString<CraftCost?>(Net.call("GET", "/api/craft/cost?slot=$slot&level=$level&diamond=$diamond&quality=$quality&craftMat=$craftMat&premiumLegend=$premiumLegend"))
}

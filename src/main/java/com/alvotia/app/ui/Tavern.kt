/*
 * Builds the tavern page as one column: a personal-quests header and section, then a server-goals
 * header and section, all fed by the same view model.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm

@Composable
fun TavernPage(vm: GameVm) {
    // The 10 dp spacing applies between all four children, headers included.
    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        OutlinedText("KİŞİSEL GÖREVLER", 18.sp, Modifier.fillMaxWidth(), strokeWidth = 5f)
        DailyPage(vm)

        OutlinedText("SUNUCU GÖREVLERİ", 18.sp, Modifier.fillMaxWidth(), strokeWidth = 5f)
        ServerGoalsPage(vm)
    }
}

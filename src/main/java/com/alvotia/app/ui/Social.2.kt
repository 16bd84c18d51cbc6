package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun PersonRow(
    name: String,
    title: String?,
    level: Int,
    online: Boolean,
    sub: String?,
    badge: Int = 0,
    onClick: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF2E2216))
            .border(1.dp, Color(0xFF5A4326), RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        OnlineDot(online)
        Column(Modifier.weight(1f)) {
            Text(name, color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(
                "Sv $level" + (title?.let { " • $it" } ?: "") + (sub?.let { " • $it" } ?: ""),
                color = C.muted, fontSize = 12.sp, maxLines = 1,
            )
        }
        if (badge > 0) {
            Box(
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFFC21E24))
                    .padding(horizontal = 7.dp, vertical = 2.dp),
            ) {
                Text(badge.toString(), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        actions()
    }
}

package com.alvotia.app.ui
// LOCAL SHIM, never committed: stands in for clan/hero pieces not landed yet.
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.DamageRow
import com.alvotia.app.data.Net
import com.alvotia.app.data.ServerGoalClaim
import com.alvotia.app.data.ServerGoals
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
@Composable fun ClanHint(t: String) = Text(t, color = C.muted, fontSize = 12.sp)
@Composable fun ClanRow(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable RowScope.() -> Unit) =
    Row(modifier.then(if (onClick != null) Modifier.clickable { onClick() } else Modifier), content = content)
@Composable fun DamageTable(rows: List<DamageRow>, me: DamageRow? = null, clanMode: Boolean = false) { rows.forEach { Text(it.name) } }
suspend fun GameVm.loadServerGoalsQuiet() { try { serverGoals = Net.json.decodeFromString<ServerGoals?>(Net.call("GET", "/api/server-goals")) } catch (e: Exception) {} }
fun GameVm.serverGoalClaim(id: Long) { run(true) { val r: ServerGoalClaim = Net.json.decodeFromString(Net.call("POST", "/api/server-goals/claim", buildJsonObject { put("goalId", id) }.toString())); serverGoals = r.goals; message = r.text; me = Net.json.decodeFromString(Net.call("GET", "/api/me")) } }

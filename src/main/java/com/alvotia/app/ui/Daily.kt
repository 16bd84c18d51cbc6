/*
 * Shows the Tavern page with the daily login calendar, daily quests and weekly quests, plus a
 * login reminder popup. DailyPage asks the view model to load on entry and then reads `vm.daily`.
 * Every button sends a request through a GameVm action. The choose actions here put the server's
 * `Daily` reply back into `vm.daily`, which recomposes the page. `vm.busy` disables most buttons
 * while a request is running. `vm.dailyPopupDismissed` keeps DailyLoginPopup hidden once it has
 * been closed.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.Daily
import com.alvotia.app.data.DailyLoginDay
import com.alvotia.app.data.DailyQuest
import com.alvotia.app.data.Net
import com.alvotia.app.data.Weekly

/**
 * Posts to the given path inside `run(true)` and replaces `vm.daily` with the reply. Because the
 * reply type is nullable, a null reply sends DailyPage back to its loading text and makes
 * DailyLoginPopup return early.
 */
private fun GameVm.dailyChoose(path: String) = run(true) { daily = Net.post<Daily?>(path) }
/**
 * The slot number goes straight into the path, so slot 2 posts to "/api/daily/quest/2/choose".
 */
fun GameVm.chooseQuest(slot: Int) = dailyChoose("/api/daily/quest/$slot/choose")
/**
 * Same as chooseQuest but under the weekly path, so slot 0 posts to "/api/daily/weekly/0/choose".
 */
fun GameVm.chooseWeekly(slot: Int) = dailyChoose("/api/daily/weekly/$slot/choose")

// =====================
//  GÜNLÜK GİRİŞ + GÜNLÜK GÖREVLER (Şehir ▸ Taverna)
// =====================
@Composable
fun DailyPage(vm: GameVm) {
    // The Unit key runs the load once each time the page enters composition, not on every
    // recomposition. It sits above the null check so the load still starts while the page shows
    // the loading text.
    LaunchedEffect(Unit) { vm.loadDaily() }
    // Returns early with a loading label until data exists, so everything below can use the
    // non-null `d`.
    val d = vm.daily ?: run {
        Text("Yükleniyor…", color = C.muted, fontSize = 16.sp); return
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {

        // ---- GİRİŞ ÖDÜLÜ takvimi ----
        Ornate(Modifier.fillMaxWidth(), padding = 10.dp) {
            Column(Modifier.padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedText("GİRİŞ ÖDÜLÜ", 17.sp, Modifier.weight(1f), strokeWidth = 5f)
                    Text("Seri: ${d.login.streak} gün", color = C.gold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Each day cell gets weight 1f, so the row is split evenly: seven days each
                    // take a seventh of the width after the 4.dp gaps.
                    d.login.days.forEach { day -> LoginDayCell(day, Modifier.weight(1f)) }
                }
                // This is null when no day is flagged as today. In that case the reward hint below
                // is skipped, even if claiming is allowed.
                val today = d.login.days.firstOrNull { it.today }
                // The label and the primary style follow `claimable`. The button is enabled only
                // when claiming is allowed and no request is in flight.
                FancyButton(
                    if (d.login.claimable) "BUGÜNKÜ ÖDÜLÜ AL" else "BUGÜN ALINDI ✓",
                    enabled = d.login.claimable && !vm.busy, primary = d.login.claimable,
                    modifier = Modifier.fillMaxWidth(), fontSize = 13, height = 42.dp, onClick = { vm.claimLogin() }
                )
                if (today != null && d.login.claimable) {
                    Text("Bugün: ${today.reward.text}", color = C.muted, fontSize = 12.sp)
                }
            }
        }

        // ---- GÜNLÜK GÖREVLER ----
        Ornate(Modifier.fillMaxWidth(), padding = 10.dp) {
            Column(Modifier.padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    OutlinedText("GÜNLÜK GÖREVLER", 17.sp, Modifier.weight(1f), strokeWidth = 5f)
                    Text("Yenilenme ${fmtLong(d.resetsInSeconds)}", color = C.muted, fontSize = 12.sp)
                }
                // The choice counter sits above the list so the player sees how many picks remain
                // before the rows.
                ChoiceHint(d.choicesLeft, d.choiceLimit, d.quests, "bugün", d.quests.size)
                // Every daily quest gets its own choose and claim actions keyed by its slot, and
                // uses "quest_reroll" for rerolls.
                d.quests.forEach { q ->
                    QuestRow(vm, q, canClaim = !vm.busy, rerollKind = "quest_reroll",
                        onChoose = { vm.chooseQuest(q.slot) }, onClaim = { vm.claimQuest(q.slot) })
                }
                // Bonus, tüm görevlerin ödülü alınınca açılır.
                val allClaimed = d.quests.all { it.claimed }
                // `all` is true for an empty list, so with no quests the bonus can be claimed as
                // soon as it is unclaimed. The label keeps only the text before the first " (",
                // for example "100 altın (x2)" becomes "100 altın". Text with no " (" is shown
                // whole.
                FancyButton(
                    if (d.bonusClaimed) "BONUS ALINDI ✓" else "HEPSİ TAMAM BONUSU: ${d.bonus.text.substringBefore(" (")}",
                    enabled = allClaimed && !d.bonusClaimed && !vm.busy,
                    primary = allClaimed && !d.bonusClaimed,
                    modifier = Modifier.fillMaxWidth(), fontSize = 12, height = 40.dp,
                    onClick = { vm.claimDailyBonus() }
                )
            }
        }

        // ---- HAFTALIK GÖREVLER ----
        val weekly = d.weekly
        // The whole weekly card is skipped when the server sends no weekly data.
        if (weekly != null) Ornate(Modifier.fillMaxWidth(), padding = 10.dp) {
            Column(Modifier.padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedText("HAFTALIK GÖREVLER", 17.sp, Modifier.fillMaxWidth(), strokeWidth = 5f)
                // İlerleme çubuğu haftanın geçen kısmını, yazısı kalan süreyi gösterir.
                val secLeft = weekly.resetsInSeconds.coerceAtLeast(0)
                // The fraction of the week already gone. With totalSeconds 604800 and 151200 left
                // it is 1 - 0.25 = 0.75. `coerceAtLeast(1)` avoids dividing by zero, and
                // `coerceIn` clamps the result when the time left is larger than the total.
                val weekFrac = (1f - secLeft.toFloat() / weekly.totalSeconds.coerceAtLeast(1)).coerceIn(0f, 1f)
                // The bar turns red when less than a day (86400 s) is left, and is purple
                // otherwise. For 90061 s the label reads 1g 1sa 1dk: 90061/86400 = 1, the
                // remainder 3661/3600 = 1, and 61/60 = 1.
                GameBar(weekFrac, androidx.compose.ui.graphics.Color(if (secLeft < 86400) 0xFFE5533C else 0xFF8E5BD9),
                    18.dp, "Yenilenmeye ${secLeft / 86400}g ${(secLeft % 86400) / 3600}sa ${(secLeft % 3600) / 60}dk")
                ChoiceHint(weekly.choicesLeft, weekly.choiceLimit, weekly.quests, "bu hafta", weekly.quests.size)
                // Weekly rows use the weekly choose and claim actions and "weekly_reroll", but
                // otherwise render like the daily rows.
                weekly.quests.forEach { q ->
                    QuestRow(vm, q, canClaim = !vm.busy, rerollKind = "weekly_reroll",
                        onChoose = { vm.chooseWeekly(q.slot) }, onClaim = { vm.claimWeekly(q.slot) })
                }
                // Same rule as the daily bonus: every weekly quest must be claimed, and an empty
                // list counts as all claimed.
                val allClaimed = weekly.quests.all { it.claimed }
                FancyButton(
                    if (weekly.bonusClaimed) "HAFTALIK BONUS ALINDI ✓" else "HEPSİ TAMAM BONUSU: ${weekly.bonus.text.substringBefore(" (")}",
                    enabled = allClaimed && !weekly.bonusClaimed && !vm.busy,
                    primary = allClaimed && !weekly.bonusClaimed,
                    modifier = Modifier.fillMaxWidth(), fontSize = 12, height = 40.dp,
                    onClick = { vm.claimWeeklyBonus() }
                )
            }
        }
    }
}

@Composable
private fun LoginDayCell(day: DailyLoginDay, modifier: Modifier) {
    val shape = RoundedCornerShape(8.dp)
    // Today is checked first, so today's cell keeps the gold gradient even after it is claimed.
    val bg = when {
        day.today -> listOf(androidx.compose.ui.graphics.Color(0xFF6A5420), androidx.compose.ui.graphics.Color(0xFF3A2C10))
        day.claimed -> listOf(androidx.compose.ui.graphics.Color(0xFF2E4A2E), androidx.compose.ui.graphics.Color(0xFF1C2E1C))
        else -> listOf(androidx.compose.ui.graphics.Color(0xFF3F3123), androidx.compose.ui.graphics.Color(0xFF241A10))
    }
    Column(
        modifier.clip(shape)
            .background(Brush.verticalGradient(bg))
            .border(if (day.today) 2.dp else 1.dp,
                if (day.today) C.gold
                else androidx.compose.ui.graphics.Color(0xFF7A5E38), shape)
            .padding(vertical = 5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text("${day.day}. gün", color = C.muted, fontSize = 12.sp, maxLines = 1)
        // The icon picks the first nonzero reward in the order diamonds, shards, gold. Only
        // diamonds get the blue colour, and shards share gold's colour.
        Text(
            if (day.reward.diamonds > 0) "◆" else if (day.reward.shards > 0) "✦" else "⛁",
            color = if (day.reward.diamonds > 0) androidx.compose.ui.graphics.Color(0xFF6AD0FF) else C.gold,
            fontSize = 17.sp
        )
        // The amount follows the same order as the icon, so a day with 0 diamonds and 5 shards
        // shows "✦" and "5". Gold is shown whatever its value when both others are 0.
        Text(
            if (day.reward.diamonds > 0) day.reward.diamonds.toString()
            else if (day.reward.shards > 0) day.reward.shards.toString() else day.reward.gold.toString(),
            color = C.text, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center, maxLines = 1
        )
        // A space is drawn when the day is unclaimed, so the row still takes a line and all cells
        // keep the same height.
        Text(if (day.claimed) "✓" else " ", color = C.ok, fontSize = 12.sp)
    }
}

/** Seçim göstergesi: kalan seçim hakkını ya da henüz seçilmemiş görev sayısını gösterir. */
@Composable
private fun ChoiceHint(left: Int, limit: Int, quests: List<DailyQuest>, whenText: String, total: Int) {
    // Counts chosen quests. This count decides which number the hint shows and fills in the
    // "chosen/limit" part.
    val chosen = quests.count { it.chosen }
    val text = when {
        // Before any pick the full limit is shown, and after that the remaining picks. With limit
        // 3, one quest chosen and 2 left, this reads "bugün 2 görev seç (1/3)".
        left > 0 -> "$whenText ${if (chosen == 0) limit else left} görev seç (${chosen}/${limit})"
        // Reached only when no picks are left. For 5 quests with 3 chosen, it says 2 quests open
        // after claiming.
        quests.any { !it.chosen } ->
            "Seçtiğin görevleri bitirip ödülünü alınca kalan ${quests.count { !it.chosen }} görev açılır"
        else -> "Tüm görevler seçildi"
    }
    Text(text, color = C.gold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun QuestRow(vm: GameVm, q: DailyQuest, canClaim: Boolean, rerollKind: String,
                     onChoose: () -> Unit, onClaim: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    // A row is ready only when it is chosen, done and not yet claimed. Only ready rows get the
    // gold background and border.
    val ready = q.chosen && q.done && !q.claimed
    val bg = if (ready) listOf(androidx.compose.ui.graphics.Color(0xFF4A4020), androidx.compose.ui.graphics.Color(0xFF2A2210))
             else listOf(androidx.compose.ui.graphics.Color(0xFF3F3123), androidx.compose.ui.graphics.Color(0xFF241A10))
    // Claimed rows fade to 0.6. Unchosen rows that cannot be chosen fade to 0.7. The claimed check
    // comes first.
    Row(
        Modifier.fillMaxWidth()
            .clip(shape)
            .background(Brush.verticalGradient(bg))
            .border(1.5.dp, if (ready) C.gold else androidx.compose.ui.graphics.Color(0xFF7A5E38), shape)
            .padding(8.dp)
            .alpha(if (q.claimed) 0.6f else if (!q.chosen && !q.canChoose) 0.7f else 1f),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Sol: görev meta + ilerleme
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(q.title, color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            // Süre hedefleri "sn"; göstergelerde 2sa ve üstü saat, altı dakika.
            val fmt = q.unit == "sn"
            // Second-based targets switch to hours at 7200 s or more, with progress shown to one
            // decimal, and use whole minutes below that. A target of 7200 with progress 5400 shows
            // "1.5/2 sa", and a target of 1800 with progress 90 shows "1/30 dk".
            val progress = if (fmt) {
                if (q.target >= 7200) "%.1f".format(q.progress / 3600.0) else (q.progress / 60).toString()
            } else q.progress.toString()
            // The target uses integer division, so a target of 9000 s shows as 2 sa, while its
            // progress keeps the decimal.
            val target = if (fmt) {
                if (q.target >= 7200) (q.target / 3600).toString() else (q.target / 60).toString()
            } else q.target.toString()
            val unit = if (fmt) {
                if (q.target >= 7200) "sa" else "dk"
            } else q.unit
            if (q.chosen) {
                // A target of 0 gives an empty bar instead of dividing by zero. The ratio is not
                // clamped here, so progress above the target passes a value over 1.
                GameBar(if (q.target > 0) q.progress.toFloat() / q.target else 0f,
                    androidx.compose.ui.graphics.Color(if (q.done) 0xFFE5AE40 else 0xFF3B82F6),
                    height = 15.dp, label = "$progress/$target $unit")
            } else {
                // Unchosen quests show only their target, with no progress bar.
                Text("Hedef: $target $unit", color = C.muted, fontSize = 12.sp)
            }
            Text("Ödül: ${q.reward.text}", color = C.muted, fontSize = 12.sp)
        }
        // Sağ: aksiyonlar (seç/al + yenile)
        if (q.claimed) {
            Text("✓", color = C.ok, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Unchosen rows offer SEÇ, and chosen rows that are done offer AL. Chosen rows
                // that are not done have no main button, only the reroll.
                if (!q.chosen) {
                    // Enabled only when no request is running and the quest can be chosen. The
                    // button is tagged with the "questChoose" key.
                    FancyButton("SEÇ", enabled = canClaim && q.canChoose, primary = true,
                        modifier = Modifier.width(72.dp).tutTarget("questChoose"),
                        fontSize = 12, height = 38.dp, onClick = onChoose)
                } else if (q.done) {
                    FancyButton("AL", enabled = canClaim, primary = true,
                        modifier = Modifier.width(72.dp), fontSize = 12, height = 38.dp, onClick = onClaim)
                }
                // The reroll appears on every unfinished row, chosen or not, and is passed the
                // row's slot.
                if (!q.done) {
                    RewardButton(vm, rerollKind, "↻ YENİLE",
                        modifier = Modifier.width(72.dp), slot = q.slot)
                }
            }
        }
    }
}

/**
 * Günlük giriş hatırlatıcısı: ödül alınabilir ve popup kapatılmamışsa açılır.
 * ÖDÜLÜ AL'a basılınca ödül alınır ve popup kapanır.
 */
@Composable
fun DailyLoginPopup(vm: GameVm) {
    // Each guard returns early: no data, no day flagged today, nothing to claim, or already
    // dismissed all hide the popup.
    val d = vm.daily ?: return
    val today = d.login.days.firstOrNull { it.today } ?: return
    if (!d.login.claimable || vm.dailyPopupDismissed) return
    // Closing only sets the dismissed flag. The reward stays claimable on the page.
    GamePopup(title = "Günlük giriş ödülü", onClose = { vm.dailyPopupDismissed = true }) {
        // The heading uses `nextDay`, while the reward text below comes from the day flagged
        // today.
        Text("${d.login.nextDay}. gün ödülün hazır!", color = C.gold,
            fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(today.reward.text, color = C.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The dismissed flag is set right after `claimLogin` is called, so the popup closes
        // whatever the claim's outcome.
        FancyButton("ÖDÜLÜ AL", enabled = !vm.busy, primary = true,
            modifier = Modifier.fillMaxWidth(), fontSize = 15, height = 48.dp, onClick = {
                vm.claimLogin(); vm.dailyPopupDismissed = true
            })
        // This hint text is fixed and is not read from the login or quest data.
        Text(
            "Her gün gir, seri bozulmadan 7. günde 3 elmas kazan. Kişisel görevler " +
            "Şehir → Taverna sayfasında: günde 3 görev seç.",
            color = C.muted, fontSize = 12.sp)
    }
}

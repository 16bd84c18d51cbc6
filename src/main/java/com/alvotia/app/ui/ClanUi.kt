/*
 * Builds the Compose screens for the clan feature. A player with no clan sees invitations, their
 * own applications, clan creation and clan search. A member sees a summary, then tabs for info,
 * members, home, depot, kitchen, war, boss and chat. Every screen reads its data from the shared
 * GameVm (myClan, clanSearch, clanWars, kitchen, clanChat, searchResults) and sends each action
 * back as a GameVm call, so composables keep only form drafts and popup flags in remember.
 * Permission checks go through ClanDetail.can, which lets the leader do everything and other
 * members only when the matching bit of myPerms is set. Popups open when a local flag or selected
 * value is set and close when the caller resets it.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvotia.app.GameVm
import com.alvotia.app.data.ClanBrief
import com.alvotia.app.data.ClanDetail
import com.alvotia.app.data.ClanMemberRow
import com.alvotia.app.data.Item
import com.alvotia.app.data.MyClan
import com.alvotia.app.data.PlayerBrief
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Locale

// --- sabitler ---
val ClanIcons = listOf("🐺","🦅","🐉","🦁","🐻","🦂","🐍","🦈","🦉","🐗","🔥","⚔️","🛡️","👑","💀","🌙","⭐","⚡","🌿","❄️","🏰","🗡️","🪓","🔱")
/**
 * Avatar emojis are looked up by a member's or applicant's avatarId; there are 16 entries, so
 * valid ids are 0 to 15.
 */
val Avatars = listOf("🥷","🧙","🧝","🧛","🧟","🧞","🤴","👸","🥋","👹","👺","🐲","🦊","🐺","🦅","🐻")

/**
 * Any index outside 0..23, negative ones included, falls back to the castle emoji, so a stored
 * iconId never throws here.
 */
fun clanIcon(i: Int) = ClanIcons.getOrElse(i) { "🏰" }
/**
 * Same lookup for avatars: an id outside 0..15 shows the wizard emoji instead of failing.
 */
fun avatarOf(i: Int) = Avatars.getOrElse(i) { "🧙" }

// --- yetki etiketleri (bit değeri, açıklama) ---
val PermLabels = listOf(
    Perm.INVITE to "Davet / başvuru onayı", Perm.KICK to "Üye atma", Perm.EDIT to "Klan bilgisi ve ikon", Perm.HOME to "Ana ev yükseltme",
    Perm.DEPOT to "Depo yönetimi (yuva, eşya verme)", Perm.WAR to "Savaş yönetimi", Perm.KITCHEN to "Mutfak üretimi", Perm.PERMS to "Yetki verme"
)

// Member capacity for each clan home level (index 0 = level 1).
private val HomeCapacity = listOf(5, 10, 20, 30, 40)

/**
 * Groups digits with the Turkish locale's separator, e.g. 20000 becomes "20.000". A new formatter
 * is created on every call.
 */
fun fmtN(v: Long): String = NumberFormat.getInstance(Locale("tr")).format(v)
/**
 * Only the exact strings "Leader" and "Officer" get their own labels; any other value, including
 * an unknown role, is shown as a plain member.
 */
fun roleTr(r: String) = if (r == "Leader") "Lider" else if (r == "Officer") "Subay" else "Üye"

/** Liderin her zaman, üyenin ilgili yetki biti varsa yapabildiği işlem. */
fun ClanDetail.can(p: Int): Boolean = myRole == "Leader" || (myPerms and p) != 0

/** ISO tarihten "kalan süre" yazısı (en az 1 dk). */
fun leftText(iso: String?): String {
    // A null or blank timestamp yields an empty string rather than a time.
    if (iso.isNullOrBlank()) return ""
    // First tries a zoned instant such as one ending in Z. If that fails, it reads a plain local
    // date-time and treats it as UTC. If both fail, the inner getOrElse returns an empty string
    // from the whole function.
    val target = runCatching { Instant.parse(iso).toEpochMilli() }
        .getOrElse { runCatching { java.time.LocalDateTime.parse(iso).toInstant(java.time.ZoneOffset.UTC).toEpochMilli() }.getOrElse { return "" } }
    // Whole seconds left, floored at zero, so a time already in the past counts as 0 instead of
    // going negative.
    val sec = ((target - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
    // An hour or more shows hours plus leftover minutes: 7500 s gives "2 sa 5 dk". Under an hour
    // shows minutes with a floor of 1, so 30 s or an expired time both give "1 dk".
    return (if (sec >= 3600) "${sec / 3600} sa ${(sec % 3600) / 60}" else "${(sec / 60).coerceAtLeast(1)}") + " dk"
}

@Composable
fun EmojiBadge(e: String, size: Dp = 44.dp, modifier: Modifier = Modifier) {
    // Clipping to CircleShape before the background, with the border drawn on the same shape,
    // keeps the fill and the ring round.
    Box(modifier.size(size).clip(CircleShape).background(Color(0xFF2E2216)).border(2.dp, Color(0xFFB8914A), CircleShape), contentAlignment = Alignment.Center) {
        // The emoji is scaled to 55% of the badge by reusing the dp number as sp: a 44dp badge
        // gets about 24.2sp, and a 38dp badge about 20.9sp.
        Text(e, fontSize = (size.value * 0.55f).sp)
    }
}

// Lays out the icons in rows of six and reports the index of the icon that was tapped.
@Composable
fun IconPicker(selected: Int, icons: List<String>, onPick: (Int) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // withIndex runs before chunked, so each icon keeps its index in the full list; that index
        // is what selection compares and what onPick reports. The 24 clan icons fill four rows,
        // and the 16 avatars give rows of 6, 6 and 4.
        icons.withIndex().chunked(6).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top) {
                row.forEach { (idx, sym) ->
                    val isSel = idx == selected
                    // The click lambda is cached per (onPick, idx), so each cell keeps the same
                    // instance across recompositions while those two values stay the same.
                    val click = remember(onPick, idx) { { onPick(idx) } }
                    // weight(1f) with aspectRatio(1f) makes every cell an equal square sized from
                    // the row width. The selected cell gets a thicker border and a different
                    // background.
                    Box(
                        Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                            .background(if (isSel) Color(0xFF5A4326) else Color(0xFF2E2216))
                            .border(if (isSel) 3.dp else 1.dp,
                                if (isSel) C.gold else Color(0xFF5A4326), RoundedCornerShape(10.dp))
                            .clickable(onClick = click),
                        contentAlignment = Alignment.Center
                    ) { Text(sym, fontSize = 24.sp) }
                }
                // Pad a short last row so its icons keep the same width
                repeat(6 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
fun ClanRow(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit
) {
    // One shape value is shared by clip and border so the fill and the outline follow the same
    // rounded edge.
    val shape = RoundedCornerShape(10.dp)
    // Tap handling is added only when onClick is given, so display-only rows get no click
    // semantics. Because clickable comes before padding, the whole padded area responds to taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0xFF2E2216))
            .border(1.dp, Color(0xFF5A4326), shape)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        content = content
    )
}

@Composable
fun GameTextArea(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    minLines: Int = 6,
    maxChars: Int = 1000
) {
    val borderColor = Color(0xFF8A6A3A)
    val shape = RoundedCornerShape(10.dp)
    // Minimum height is 24dp per line plus 24dp: the default 6 lines give 168dp. The inner field
    // uses this minus 20dp (148dp), matching the 10dp top and bottom padding.
    val minHeight = (minLines * 24 + 24).dp
    val brush = Brush.verticalGradient(listOf(Color(0xFF120C07), Color(0xFF2A1E13)))
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .clip(shape)
            .background(brush)
            .border(2.dp, borderColor, shape)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The label acts as a placeholder while nothing has been typed.
        if (value.isEmpty()) Text(label, color = Color(0xFF9A8A6C), fontSize = 16.sp)
        // Typed or pasted input is cut to maxChars before it reaches onChange, so the caller never
        // stores longer text. The label Text above is drawn in the same TopStart spot and shows
        // only while the value is empty.
        BasicTextField(
            value = value,
            onValueChange = { v -> onChange(v.take(maxChars)) },
            textStyle = TextStyle(color = Color(0xFFFFF1C8), fontSize = 16.sp, lineHeight = 22.sp),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Default
            ),
            cursorBrush = SolidColor(C.gold),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = minHeight - 20.dp),
            minLines = minLines
        )
    }
    // The counter is emitted after the Box, not inside it, so it lands in whatever layout the
    // caller put GameTextArea in, directly after the field.
    Text(
        "${value.length}/$maxChars",
        color = C.muted,
        fontSize = 12.sp
    )
}

@Composable
fun ClanHint(t: String) {
    Text(t, color = C.muted, fontSize = 13.sp, lineHeight = 18.sp)
}

/** ---------- Clan ---------- */
@Composable
fun ClanPage(vm: GameVm) {
    // Hands PollWhileVisible the current world id and a 20,000 ms interval, with loadClanQuiet as
    // the repeated action.
    PollWhileVisible(vm.me?.worldId, 20_000L) { vm.loadClanQuiet() }
    val my = vm.myClan
    // A null myClan means the data has not arrived yet: only a loading label is shown and nothing
    // else is composed.
    if (my == null) { Text("Yükleniyor…", color = C.muted, fontSize = 14.sp); return }
    val c = my.clan
    // A loaded MyClan whose clan is null means the player has no clan, which selects NoClan.
    // Otherwise InClan receives the clan detail.
    if (c == null) NoClan(vm, my) else InClan(vm, c)
}

/**
 * Klansız oyuncu ekranı: davetler, başvurular, klan kurma ve klan arama.
 */
@Composable
private fun NoClan(vm: GameVm, my: MyClan) {
    // Set by the KLAN KUR button; CreateClanPopup is drawn at the end while it is true.
    var create by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // Keyed on Unit, so an empty-name search runs once when this view enters composition. Per the
    // field's hint, an empty name lists clans with points near the player's.
    LaunchedEffect(Unit) { vm.clanFind("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (my.invites.isNotEmpty()) Section("Davetler (${my.invites.size})") {
            for (i in my.invites) ClanRow {
                Text("👥 " + i.clanName, color = C.text, fontWeight = FontWeight.Bold)
                if (i.message.isNotEmpty()) {
                    Text(
                        "“" + i.message + "”", color = C.muted,
                        style = MiniLabel,
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FancyButton("KATIL", !vm.busy, modifier = Modifier.weight(1f), fontSize = 14) {
                        // Accepting sends the invite id to clanAcceptInvite. REDDET sends the same
                        // id to clanDropRequest, the same call used to cancel one's own
                        // applications.
                        vm.clanAcceptInvite(i.id)
                    }
                    FancyButton(
                        "REDDET", !vm.busy, primary = false,
                        modifier = Modifier.weight(1f), fontSize = 14,
                    ) { vm.clanDropRequest(i.id) }
                }
            }
        }
        // The section title shows the number of applications against 5, a limit written only into
        // this label.
        if (my.myApplications.isNotEmpty()) Section("Başvurularım (${my.myApplications.size}/5)") {
            for (a in my.myApplications) ClanRow {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("📜 " + a.clanName, color = C.text)
                        Text(a.status, color = C.muted, style = MiniLabel)
                    }
                    // Cancelling is offered only while the status string is exactly "Bekliyor";
                    // rows with any other status show text only.
                    if (a.status == "Bekliyor") Option("İPTAL") {
                        vm.clanDropRequest(a.id)
                    }
                }
            }
        }
        Section("Klan") {
            ClanHint("Klan kurmak için Sv10 ve 20.000 altın gerekir. Klanda ortak kasa, ana ev, depo, mutfak (buf) ve klan savaşı var.")
            // Enabled only at level 10 or above and while vm is not busy. A missing player counts
            // as level 1, which keeps the button disabled. Gold is not checked here; the cost
            // appears only in the hint.
            FancyButton("KLAN KUR", (vm.me?.level ?: 1) >= 10 && !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 16) { create = true }
        }
        Section("Klan ara ve başvur") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.weight(1f)) {
                    // The query is cut to 20 characters. Pressing done on the keyboard runs the
                    // same clanFind call as the ARA button.
                    GameField(
                        query, { query = it.take(20) }, "Klan adı (boşsa puanı sana yakınlar)",
                        onDone = { vm.clanFind(query) },
                    )
                }
                FancyButton("ARA", !vm.busy, modifier = Modifier.width(86.dp), fontSize = 15) {
                    vm.clanFind(query)
                }
            }
            val list = vm.clanSearch
            // null shows the loading hint and an empty list shows not-found. The forEach below
            // draws nothing in either case because of the safe call.
            when {
                list == null -> ClanHint("Yükleniyor…")
                list.isEmpty() -> ClanHint("Klan bulunamadı.")
            }
            list?.forEach { c -> ClanRow { ClanRowContent(c, my, vm) } }
        }
    }
    // The popup is placed after the Column so it is not one of the stacked sections. Its close
    // callback resets create.
    if (create) CreateClanPopup(vm) { create = false }
}

@Composable
private fun CreateClanPopup(vm: GameVm, onClose: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    // The emblem index starts at 0, the first entry of ClanIcons.
    var icon by remember { mutableStateOf(0) }
    // Klan kurulunca popup'ı kapat (myClan vm'den güncellenir).
    LaunchedEffect(vm.myClan?.clan) { if (vm.myClan?.clan != null) onClose() }
    GamePopup("Klan kur", onClose) {
        ClanHint("Ad 3-20 karakter (harf, rakam, boşluk). Bedel: 20.000 altın.")
        GameField(name, { name = it.take(20) }, "Klan adı", singleLine = true)
        GameTextArea(desc, { desc = it }, "Klanını tanıt: kurallar, hedefler, kimleri arıyorsunuz…")
        Text("Amblem", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        IconPicker(icon, ClanIcons) { icon = it }
        // Enabled when the trimmed name has at least 3 characters, but the untrimmed name is sent.
        // The 20,000 gold cost and the allowed characters appear only in the hint text.
        FancyButton("KUR (20.000 altın)", enabled = name.trim().length >= 3 && !vm.busy,
            modifier = Modifier.fillMaxWidth(), fontSize = 16) { vm.clanCreate(name, desc, icon) }
    }
}

// Klan içi görünüm: amblem ve özet satırları, sekme çubukları ve seçili sekmenin içeriği.
@Composable
private fun InClan(vm: GameVm, c: ClanDetail) {
    // Varsayılan sekme "Genel" (info).
    var tab by remember { mutableStateOf("info") }
    // Savaş verisi (gelen savaşlar) sekme rozeti için.
    val wars = vm.clanWars
    // Nokta gösterilecek sekmeler: üyeler: bekleyen başvuru var, savaş: gelen savaş var.
    val dots = buildSet {
        // Pending join requests put a dot on the members tab.
        if (c.requests.isNotEmpty()) add("members")
        // Until clanWars has loaded, the war tab gets no dot.
        if (wars != null && wars.incoming.isNotEmpty()) add("war")
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Klan özeti
        ClanRow {
            // Klan amblemi: emoji ikonu.
            EmojiBadge(clanIcon(c.info.iconId), 52.dp)
            Column(Modifier.weight(1f)) {
                Text(c.info.name, color = C.gold, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Summary line built from ClanInfo, e.g. "Ev Sv2 • 8/10 üye • 340 puan".
                Text("Ev Sv${c.info.homeLevel} • ${c.info.members}/${c.info.capacity} üye • ${c.info.points} puan", color = C.muted, fontSize = 12.sp)
                Text("Sen: ${roleTr(c.myRole)} • Lider: ${c.info.leaderName}", color = C.muted, fontSize = 12.sp)
            }
        }
        // Sekmeler: iki satır halinde.
        val tabs = listOf("info" to "Genel", "members" to "Üyeler", "home" to "Ana ev", "depot" to "Depo")
        val warTabs = listOf("kitchen" to "Mutfak", "war" to "Savaş", "boss" to "Boss", "chat" to "Sohbet")
        GameTabs(tabs, tab, { tab = it }, dots = dots)
        // Both tab rows read and write the same tab string, so a single selection spans all eight
        // keys. The same dots set is passed to each row.
        GameTabs(warTabs, tab, { tab = it }, dots = dots)
        // A tab value not listed here leaves the area below the tabs empty.
        when (tab) {
            "members" -> MembersTab(vm, c)
            "info" -> InfoTab(vm, c)
            "home" -> HomeTab(vm, c)
            "kitchen" -> KitchenTab(vm, c)
            "war" -> WarTab(vm, c)
            "boss" -> ClanBossTab(vm, c)
            "depot" -> DepotTab(vm, c)
            "chat" -> ClanChatTab(vm, c)
        }
    }
}

@Composable
fun ClanScreen(vm: GameVm) {
    // Nothing is drawn until the player is loaded.
    val me = vm.me ?: return
    val cl = vm.clan
    // A player without a clan gets ClanHome, which shows a loading label until myClan arrives.
    when (cl?.info?.id) {
        // A null clan, or a clan info without an id, leads to ClanHome.
        null -> ClanHome(vm)
        else ->
            if (cl == null) CenterLabel("Yükleniyor…")
            else ClanDetailScreen(vm, cl)
    }
}

// Klansız oyuncunun ekranı: davetler, başvurular, kurma ve arama (NoClan).
@Composable
private fun ClanHome(vm: GameVm) { vm.myClan?.let { NoClan(vm, it) } ?: CenterLabel("Yükleniyor…") }

@Composable
private fun ClanDetailScreen(vm: GameVm, c: ClanDetail) {
    // The tab index points into both the label list and the when below, so the two must stay in
    // the same order. Index 3 is the separate requests tab, and there is no boss tab on this
    // screen.
    val tab = remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        CenterLabel(c.info.name, bold = true)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Each button is enabled only while it is not the current tab, so the selected tab's
            // button cannot be pressed again.
            listOf("Bilgi", "Üyeler", "Savaş", "Talepler", "Sohbet", "Ev", "Depo", "Mutfak").forEachIndexed { i, n ->
                FancyButton(n, tab.intValue != i, false,
                    Modifier.weight(1f), 11, 40.dp, onClick = { tab.intValue = i })
            }
        }
        // weight(1f) gives the tab body all the height left after the title and the button row.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (tab.intValue) {
                0 -> InfoTab(vm, c)
                1 -> MembersTab(vm, c)
                2 -> WarTab(vm, c)
                3 -> RequestsTab(vm, c)
                4 -> ClanChatTab(vm, c)
                5 -> HomeTab(vm, c)
                6 -> DepotTab(vm, c)
                7 -> KitchenTab(vm, c)
            }
        }
    }
}

// Klan sohbeti: 8 sn'de bir yenilenir; yalnız klan üyeleri görür.
@Composable
private fun ClanChatTab(vm: GameVm, c: ClanDetail) {
    var text by remember { mutableStateOf("") }
    // Polling is keyed on the clan id and runs pollClanChat every 8,000 ms.
    PollWhileVisible(c.info.id, 8_000L) { vm.pollClanChat() }
    Section("${c.info.name} klan sohbeti") {
        if (vm.clanChat.isEmpty()) ClanHint("Henüz mesaj yok. Klanına ilk yazan sen ol!")
        // Messages flagged mine are drawn in a different colour from everyone else's.
        vm.clanChat.forEach { m -> Text("${m.from}: ${m.text}", color = if (m.mine) C.gold else C.text, fontSize = 14.sp) }
        // Drafts are cut to 200 characters.
        GameField(text, { text = it.take(200) }, "Mesaj yaz…", singleLine = true)
        FancyButton("GÖNDER", text.isNotBlank() && !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 14) {
            // Sends the trimmed text. The field is cleared only by the callback handed to
            // sendClanChat, so the draft stays unless that callback runs.
            vm.sendClanChat(text.trim()) { text = "" }
        }
    }
}

// ---------- bilgi ----------

@Composable
private fun InfoTab(vm: GameVm, c: ClanDetail) {
    var edit by remember { mutableStateOf(false) }
    var donate by remember { mutableStateOf("") }
    var confirmLeave by remember { mutableStateOf(false) }
    var confirmDisband by remember { mutableStateOf(false) }
    Section("Klan") {
        Text(c.info.description.ifBlank { "Açıklama yok." }, color = C.text, fontSize = 14.sp, lineHeight = 20.sp)
        // Editing the description and emblem needs the EDIT permission or the leader role.
        if (c.can(Perm.EDIT)) {
            FancyButton("BİLGİYİ DÜZENLE", primary = false, modifier = Modifier.fillMaxWidth(), fontSize = 14,
                height = 44.dp, onClick = { edit = true })
        }
    }
    Section("Klan kasası") {
        Line("Kasa", "${fmtN(c.gold)} altın")
        ClanHint("Bağışlar ana ev, depo ve mutfak için kullanılır. Savaş bahisleri de buradan yatar.")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // Keeps digits only and at most 9 of them, so the largest amount is 999,999,999,
                // far inside the Long range.
                GameField(donate, { donate = it.filter { ch -> ch.isDigit() }.take(9) },
                    hint = "Bağış tutarı", numeric = true)
            }
            // Empty input parses to 0, which keeps the button disabled.
            val amt = donate.toLongOrNull() ?: 0L
            // Enabled from 100 upward. Past that point the field holds only digits and is not
            // empty, so donate.toLong() in the click cannot fail. The field is cleared right after
            // the call.
            FancyButton("BAĞIŞLA", enabled = amt >= 100 && !vm.busy, modifier = Modifier.width(110.dp),
                fontSize = 14, onClick = {
                    vm.clanDonate(donate.toLong()); donate = ""
                })
        }
        // Shows the player's own gold, or 0 if the player is not loaded.
        ClanHint("En az 100 altın. Senin altının: ${fmtN(vm.me?.gold ?: 0L)}")
    }
    Section("Son olaylar") {
        if (c.log.isEmpty()) ClanHint("Henüz olay yok.")
        // At most the first 15 log entries are shown, each followed by ago() applied to its
        // timestamp.
        c.log.take(15).forEach {
            Text("• ${it.text}  (${ago(it.at)})", color = C.muted, fontSize = 12.sp, lineHeight = 16.sp)
        }
    }
    // The leader gets disbanding and everyone else gets leaving. Either button only sets a flag
    // that opens a ConfirmPopup.
    if (c.myRole == "Leader") {
        FancyButton("KLANI DAĞIT", modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp,
            primary = false, onClick = { confirmDisband = true })
    } else {
        FancyButton("KLANDAN AYRIL", modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp,
            primary = false, onClick = { confirmLeave = true })
    }
    if (edit) EditClanPopup(vm, c, onClose = { edit = false })
    // Confirming calls clanLeave and then hides the popup; dismissing only hides it.
    if (confirmLeave) ConfirmPopup(
        "Klandan ayrılınsın mı?", "Klan kasasına yaptığın bağışlar geri verilmez.",
        "Ayrıl", onConfirm = { vm.clanLeave(); confirmLeave = false },
        onDismiss = { confirmLeave = false },
    )
    // The conditions in this text (one member left, empty depot) are not checked here; the button
    // just calls clanDisband after confirmation.
    if (confirmDisband) ConfirmPopup(
        "Klan dağıtılsın mı?",
        "Yalnız tek üye kaldıysa ve depo boşsa dağıtılabilir. Kasadaki altın kaybolur.",
        "Dağıt", onConfirm = { vm.clanDisband(); confirmDisband = false },
        onDismiss = { confirmDisband = false },
    )
}

// State accessors and confirm actions for the info tab's edit, donate, leave and disband state.
private fun infoTabEdit(edit: MutableState<Boolean>) = edit.value
/**
 * Writes the given value into the edit flag; the neighbouring helpers read or write the donate
 * draft and the two confirm flags the same way.
 */
private fun setInfoTabEdit(edit: MutableState<Boolean>, value: Boolean) { edit.value = value }
private fun infoTabDonate(donate: MutableState<String>) = donate.value
private fun setInfoTabDonate(donate: MutableState<String>, value: String) { donate.value = value }
private fun infoTabConfirmLeave(confirmLeave: MutableState<Boolean>) = confirmLeave.value
private fun setInfoTabConfirmLeave(confirmLeave: MutableState<Boolean>, value: Boolean) { confirmLeave.value = value }
private fun infoTabConfirmDisband(confirmDisband: MutableState<Boolean>) = confirmDisband.value
private fun setInfoTabConfirmDisband(confirmDisband: MutableState<Boolean>, value: Boolean) { confirmDisband.value = value }

/**
 * Hides the leave confirmation first, then calls clanLeave.
 */
private fun infoTabLeaveClan(vm: GameVm, confirmLeave: MutableState<Boolean>) {
    setInfoTabConfirmLeave(confirmLeave, false)
    vm.clanLeave()
}

/**
 * Hides the disband confirmation first, then calls clanDisband.
 */
private fun infoTabDisbandClan(vm: GameVm, confirmDisband: MutableState<Boolean>) {
    setInfoTabConfirmDisband(confirmDisband, false)
    vm.clanDisband()
}

@Composable
private fun EditClanPopup(vm: GameVm, c: ClanDetail, onClose: () -> Unit) {
    // The draft starts from the current description and emblem. remember has no key, so newer clan
    // data does not reset the draft while the popup stays open.
    var desc by remember { mutableStateOf(c.info.description) }
    var icon by remember { mutableStateOf(c.info.iconId) }
    GamePopup("Klan bilgisi", onClose) {
        GameTextArea(desc, { desc = it }, "Klan açıklaması")
        Text("Amblem", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = C.gold)
        IconPicker(icon, ClanIcons) { icon = it }
        // Calls clanEdit and closes right away, without waiting for that call to finish.
        FancyButton("KAYDET", !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 16) { vm.clanEdit(desc, icon); onClose() }
    }
}

// Members tab of a clan: join requests, the member list, and the player search.
@Composable private fun MembersTab(vm: GameVm, c: ClanDetail) {
    var query by remember { mutableStateOf("") }
    // The state is kept as a MutableState object, not only as a delegate, so it can be handed to
    // each ClanMemberRowContent. A row's YÖNET button writes its member into it, which opens
    // ManageMemberPopup below.
    val manageState = remember { mutableStateOf<ClanMemberRow?>(null) }
    var manage by manageState
    // Calls vm.clearSearch when this tab leaves composition.
    DisposableEffect(Unit) { onDispose { vm.clearSearch() } }

    // Pending requests are shown above the member list, under the same conditions as the separate
    // requests tab.
    RequestsTab(vm, c)

    // Tapping a member row opens that member's profile. The row content object is invoked with the
    // row scope so it can use weight.
    Section("Üyeler (${c.members.size}/${c.info.capacity})") {
        c.members.forEach { m ->
            ClanRow(onClick = { vm.openProfile(m.id) }) { ClanMemberRowContent(c, m, vm, manageState)(this) }
        }
    }

    if (c.can(Perm.INVITE)) {
        Section("Oyuncu davet et") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // The name is cut to 16 characters. Done on the keyboard searches only when
                    // the trimmed query has at least 2 characters, and does nothing otherwise.
                    GameField(query, { query = it.take(16) }, "Oyuncu adı (en az 2 harf)", singleLine = true, onDone = {
                        if (query.trim().length >= 2) vm.searchPlayers(query)
                    })
                }
                // ARA applies the same 2-character rule through its enabled flag.
                FancyButton("ARA", query.trim().length >= 2 && !vm.busy, modifier = Modifier.width(86.dp), fontSize = 15,
                    onClick = { vm.searchPlayers(query) })
            }
            // null means no search has run yet and shows nothing. An empty list shows not-found.
            // If every result is already a member, the list is empty without that hint.
            vm.searchResults?.let { results ->
                if (results.isEmpty()) ClanHint("Oyuncu bulunamadı.")
                // Players already in the clan are not offered for invitation.
                results.filter { r -> c.members.none { it.id == r.id } }.forEach { r ->
                    ClanRow { ClanInviteRowContent(vm, r)(this) }
                }
            }
        }
    }

    // Shown while a member is selected; closing resets the selection to null.
    manage?.let { m ->
        ManageMemberPopup(vm, c, m) { manage = null }
    }
}

// Join requests: shown at the top of the members tab and as their own tab.
@Composable
private fun RequestsTab(vm: GameVm, c: ClanDetail) {
    // Requests are listed only when there are any and c.can(Perm.INVITE) holds for this clan.
    if (c.requests.isNotEmpty() && c.can(Perm.INVITE)) {
        Section("Başvurular (${c.requests.size})") {
            c.requests.forEach { r ->
                ClanRow(onClick = { vm.openProfile(r.playerId) }) {
                    // Applicant avatar, with a fallback for unknown avatarId values.
                    EmojiBadge(avatarOf(r.avatarId), 38.dp)
                    Column(Modifier.weight(1f)) {
                        Text(r.name, color = C.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text("Sv ${r.level}", color = C.muted, fontSize = 10.sp)
                    }
                    // Both answer buttons send the request id to clanAnswerApplication, true to
                    // accept and false to reject. Tapping elsewhere on the row opens the
                    // applicant's profile by playerId instead.
                    FancyButton("✓", true, false, Modifier.width(44.dp), fontSize = 13) { vm.clanAnswerApplication(r.id, true) }
                    FancyButton("✕", true, true, Modifier.width(44.dp), fontSize = 13) { vm.clanAnswerApplication(r.id, false) }
                }
            }
        }
    }
}

// The player's own member id in the clan, matched by character name; empty if not found.
private fun GameVm.myCharId(c: ClanDetail): String =
    c.members.firstOrNull { it.name == me?.name }?.id ?: ""

@Composable
private fun ManageMemberPopup(vm: GameVm, c: ClanDetail, m: ClanMemberRow, onClose: () -> Unit) {
    // GameTabs uses string keys, so the rank is held as 0 for member and 1 for officer and
    // converted both ways. A target whose role is neither starts at 0.
    var role by remember { mutableStateOf(if (m.role == "Officer") 1 else 0) }
    // Local copy of the member's permission bits; nothing is sent until YETKİLERİ KAYDET is
    // pressed.
    var perms by remember { mutableStateOf(m.perms) }
    var confirmKick by remember { mutableStateOf(false) }
    var confirmTransfer by remember { mutableStateOf(false) }

    GamePopup(m.name, onClose) {
        Text("Sv ${m.level} • ${roleTr(m.role)}", color = C.muted, fontSize = 13.sp)
        if (c.can(Perm.PERMS)) {
            Text("Rütbe", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            GameTabs(listOf("0" to "Üye", "1" to "Subay"), role.toString(), { role = it.toInt() })
            Text("Yetkiler", color = C.gold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Each checkbox shows one bit of perms. Turning it on ORs the bit in, and turning it
            // off ANDs with the inverted bit. For example, perms 5 with bit 2 switched on becomes
            // 7, and 7 with bit 4 switched off becomes 3.
            PermLabels.forEach { (bit, label) ->
                GameCheck(label, perms and bit != 0) { on ->
                    perms = if (on) perms or bit else perms and bit.inv()
                }
            }
            // Sends the member id, the rank index and the edited bits, then closes without waiting
            // for the result.
            FancyButton(text = "YETKİLERİ KAYDET", enabled = !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 15) {
                vm.clanPerms(m.id, role, perms); onClose()
            }
        }
        // Kicking needs the KICK permission or the leader role and always goes through a
        // confirmation.
        if (c.can(Perm.KICK)) FancyButton("KLANDAN AT", modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp, primary = false) {
            confirmKick = true
        }
        // Only the leader can hand over leadership, and also only after confirmation.
        if (c.myRole == "Leader") FancyButton("LİDERLİĞİ DEVRET", primary = false, modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp) {
            confirmTransfer = true
        }
    }
    // Confirming a kick calls clanKick, hides the confirmation and closes the manage popup as
    // well.
    if (confirmKick) ConfirmPopup(
        "${m.name} atılsın mı?", "Oyuncu klandan çıkarılır.", "At",
        onConfirm = { vm.clanKick(m.id); confirmKick = false; onClose() },
        onDismiss = { confirmKick = false },
    )
    // Confirming a transfer calls clanTransfer with the member id and also closes the manage
    // popup.
    if (confirmTransfer) ConfirmPopup(
        "Liderlik devredilsin mi?", "${m.name} lider olur, sen Subay olursun.", "Devret",
        onConfirm = { vm.clanTransfer(m.id); confirmTransfer = false; onClose() },
        onDismiss = { confirmTransfer = false },
    )
}

@Composable
private fun HomeTab(vm: GameVm, c: ClanDetail) {
    Section("Klan ana evi") {
        Line("Seviye", "${c.info.homeLevel} / 5")
        Line("Üye kapasitesi", "${c.info.members} / ${c.info.capacity}")
        // Lists all five HomeCapacity levels and marks each one up to the current level as
        // reached. At homeLevel 2, levels 1 and 2 get a check mark and levels 3 to 5 get a dot.
        HomeCapacity.forEachIndexed { i, cap ->
            val lvl = i + 1
            Text(
                "${if (lvl <= c.info.homeLevel) "✔" else "•"} Sv$lvl: $cap üye",
                color = if (lvl <= c.info.homeLevel) C.ok else C.muted, fontSize = 14.sp
            )
        }
        // Level 5 or above hides the upgrade controls.
        if (c.info.homeLevel >= 5) {
            ClanHint("Ana ev en üst seviyede.")
        } else {
            val next = c.info.homeLevel + 1
            // HomeCapacity[homeLevel] is the next level's capacity because index 0 is level 1:
            // homeLevel 2 gives index 2, which is 20 members at level 3. This needs homeLevel to
            // be 0 or more.
            ClanHint("Sonraki seviye (Sv$next, ${HomeCapacity[c.info.homeLevel]} üye): ${fmtN(c.nextUpgradeCost)} altın (klan kasasından).")
            // Enabled only with the HOME permission (or as leader), enough gold in the clan vault
            // for nextUpgradeCost, and vm not busy.
            FancyButton(
                "YÜKSELT (${fmtN(c.nextUpgradeCost)})",
                enabled = c.can(Perm.HOME) && c.gold >= c.nextUpgradeCost && !vm.busy,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 15,
                onClick = { vm.clanUpgradeHome() }
            )
            // At most one reason is shown: a missing permission first, then missing vault gold.
            if (!c.can(Perm.HOME)) ClanHint("Yükseltmek için 'Ana ev yükseltme' yetkisi gerekir.")
            else if (c.gold < c.nextUpgradeCost) ClanHint("Kasada yeterli altın yok. Bağış yapılabilir.")
        }
    }
}

@Composable
private fun DepotTab(vm: GameVm, c: ClanDetail) {
    var putOpen by remember { mutableStateOf(false) }
    var giveItem by remember { mutableStateOf<Item?>(null) }
    var detailItem by remember { mutableStateOf<Item?>(null) }

    // Permission 16 is the clan's depot management right.
    Section("Klan deposu") {
        Line("Yuva", "${c.depotUsed} / ${c.depotSlots}")
        ClanHint("Üyeler eşya bırakır; yetkili, depodaki eşyayı yeni gelenlere verir. Yuvalar klan kasasından açılır (10'luk paket).")
        // The 10-slot pack button is offered only while the depot has fewer than 100 slots.
        if (c.depotSlots < 100) {
            FancyButton("10 YUVA AÇ (${fmtN(c.nextDepotPackPrice)})", enabled = c.can(Perm.DEPOT) && c.gold >= c.nextDepotPackPrice && !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp, onClick = { vm.clanDepotSlots() })
        }
        if (!c.can(Perm.DEPOT)) ClanHint("Yuva açmak ve eşya vermek için 'Depo yönetimi' yetkisi gerekir.")
        // EŞYA BIRAK is enabled only while at least one slot is free and vm is not busy.
        FancyButton("EŞYA BIRAK", c.depotSlots > c.depotUsed && !vm.busy, false, modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp) { putOpen = true }
    }

    Section("Depodaki eşyalar (${c.depot.size})") {
        if (c.depot.isEmpty()) ClanHint("Depo boş.")
        // Tapping an item opens its detail popup. The give button under it appears only with the
        // DEPOT permission.
        c.depot.forEach { item ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                ItemRow(item) { detailItem = item }
                if (c.can(Perm.DEPOT)) FancyButton("ÜYEYE VER", modifier = Modifier.fillMaxWidth(), fontSize = 13, height = 40.dp, primary = false) { giveItem = item }
            }
        }
    }

    if (putOpen) PutItemPopup(vm) { putOpen = false }
    // A non-null giveItem opens the give popup for that item; closing resets it to null.
    giveItem?.let { itm -> GiveItemPopup(vm, c, itm) { giveItem = null } }
    detailItem?.let { itm ->
        GamePopup(itm.name, onClose = { detailItem = null }) {
            Text("${slotTr(itm.slot)} • Seviye ${itm.level} • ${rarityName(itm.rarity)}", fontSize = 13.sp, color = C.muted)
            // Both the bar and the affix lines get the item plus vm.itemDetail.
            MainValueBar(itm, vm.itemDetail)
            AffixLines(itm, vm.itemDetail)
        }
    }
}

@Composable
private fun PutItemPopup(vm: GameVm, onClose: () -> Unit) {
    // Only items whose slot passes isCraftable may go in the depot. With no inventory loaded the
    // list is empty.
    val eligible = vm.inventory.filter { isCraftable(it.slot) }
    // Holds the chosen item's id, or null until a row is tapped.
    var sel by remember { mutableStateOf<String?>(null) }
    GamePopup("Depoya bırak", onClose = onClose) {
        if (eligible.isEmpty()) ClanHint("Çantanda birakilabilir (silah/zırh/kalkan/takı) eşya yok.")
        eligible.forEach { item ->
            val isSel = sel == item.id
            val b = Modifier.heightIn(min = 44.dp)
            // The whole row is the tap target, not only the icon.
            Row(Modifier.fillMaxWidth().clickable { sel = item.id }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The selected item's icon box gets a 1.5dp border on the same rounded shape as
                // its background.
                Box(
                    modifier = b.size(44.dp).background(qualityBg(item.rarity), RoundedCornerShape(C.r6))
                        .then(if (isSel) Modifier.border(1.5.dp, C.gold, RoundedCornerShape(C.r6)) else Modifier),
                    contentAlignment = Alignment.Center
                ) { ItemIcon(item, 44.dp) }
                Text(item.name, modifier = Modifier.weight(1f, true), fontSize = 13.sp, color = if (isSel) C.textHi else C.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The level text reuses the 44dp minimum-height modifier.
                Text("Sv${item.level}", Modifier.then(b), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, color = C.muted)
            }
        }
        // Cached with vm as the only key. When invoked it reads sel at that moment, so the latest
        // tap is used. It puts the item in the depot only when one is chosen, and closes the popup
        // either way.
        val onSubmit = remember(vm) {
            {
                val id = sel
                if (id != null) vm.clanDepotPut(id)
                onClose()
            }
        }
        // Enabled only once an item is selected and vm is not busy.
        FancyButton("DEPOYA BIRAK (ücretsiz)", sel != null && !vm.busy, modifier = Modifier.fillMaxWidth(), height = 46.dp, onClick = onSubmit)
    }
}

@Composable
private fun GiveItemPopup(vm: GameVm, c: ClanDetail, item: Item, onClose: () -> Unit) {
    // Members with inactive == true are left out; a null value counts as active.
    val liveMembers = c.members.filter { it.inactive != true }
    // Defaults to the first active member. With no active members it is null, which keeps VER
    // disabled.
    var recipient by remember { mutableStateOf(liveMembers.firstOrNull()?.id) }
    GamePopup("Eşyayı ver: ${item.name}", onClose = onClose) {
        Text("Alıcı:", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = C.textHi)
        liveMembers.forEach { m ->
            val isSel = recipient == m.id
            Box(
                modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp).background(if (isSel) C.goldBg else C.panelHi, RoundedCornerShape(C.r6)).then(if (isSel) Modifier.border(2.dp, C.gold, RoundedCornerShape(C.r6)) else Modifier).padding(horizontal = 10.dp).clickable { recipient = m.id },
                contentAlignment = Alignment.CenterStart
            ) {
                Text("${m.name} — ${roleTr(m.role)}", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = C.textHi, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        Line("", "")
        // Starts switched on when the item is currently equipped.
        var red by remember { mutableStateOf(item.equipped == true) }
        // Tapping the row and toggling the Switch both flip the same red flag.
        Row(Modifier.fillMaxWidth().heightIn(min = 46.dp).background(if (red) C.red else C.bonusGreen.copy(alpha = 0.18f), RoundedCornerShape(C.r6)).padding(horizontal = 10.dp).clickable { red = !red }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Switch(
                checked = red, onCheckedChange = { red = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = C.textHi, checkedTrackColor = C.red,
                    uncheckedThumbColor = C.bonusGreen, uncheckedTrackColor = C.bonusGreen.copy(alpha = 0.25f),
                    uncheckedBorderColor = C.bonusGreen
                ), modifier = Modifier.widthIn(min = 58.dp).heightIn(min = 44.dp)
            )
            Text("Envanterden sil", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = C.textHi, maxLines = 1)
        }
        // The hint text follows the red flag, which is also what clanDepotGive receives.
        if (red) ClanHint("Eşya yeni alıcıya gider, senin envanterinden kalkar. Kapatırsan yalnızca alıcıda bakiye olur.")
        else ClanHint("Eşya hem senin envanterinde kalır hem alıcıda bakiye olur — ihtiyat. Anon üyeye devredilemez.")
        // Finds the recipient again in liveMembers and calls clanDepotGive with the item id, the
        // member id and the red flag only if a match is found. The popup closes either way.
        val onSubmit = remember(vm) {
            {
                val m = liveMembers.firstOrNull { it.id == recipient }
                if (m != null) vm.clanDepotGive(item.id, m.id, red)
                onClose()
            }
        }
        // Enabled only with a recipient chosen and vm not busy.
        FancyButton("VER (ücretsiz)", recipient != null && !vm.busy, modifier = Modifier.fillMaxWidth(), height = 46.dp, onClick = onSubmit)
    }
}

@Composable
fun ClanRankingList(vm: GameVm) {
    var selected by remember { mutableStateOf<ClanBrief?>(null) }

    // Puan sıralı listeyi ve kendi klanını çek; dünya değişince yenile.
    val wid = vm.me?.worldId
    // Keyed on the world id, so both the ranking and the player's own clan reload when the world
    // changes.
    LaunchedEffect(wid) { vm.loadClanRankingQuiet(); vm.loadClanQuiet() }

    // Anlık değerleri tek seferde yakala.
    val ranking = vm.clanRanking
    val myClan = vm.myClan
    // With no clan, myClanId is null and no row is marked as the player's own.
    val myClanId = myClan?.clan?.info?.id

    // Yüklenene kadar gösterilecek bir şey yok → tek satır "yükleniyor".
    if (ranking == null) { ClanHint("Yükleniyor…"); return }
    ClanHint("${ranking.size} klan • puana göre. Klana dokun: savaş başlat ya da başvur.")
    // An empty ranking still draws the empty scrolling column below this hint.
    if (ranking.isEmpty()) ClanHint("Henüz klan yok.")

    // Liste uzayabilir: yüksekliği ekran boyuna göre sınırla ve içeride kaydır.
    // Küçük ekranda (700dp altı) daha sıkı sınır, normal için biraz geniş.
    val screenH = LocalConfiguration.current.screenHeightDp
    // Screens under 700dp tall reserve 270dp and taller ones 330dp. For example, 640dp gives a
    // 370dp cap and 800dp gives 470dp.
    val listMax = (screenH - (if (screenH < 700) 270 else 330)).dp
    // verticalScroll comes after heightIn, so the list scrolls within the capped height instead of
    // growing past it.
    Column(
        Modifier.fillMaxWidth().heightIn(max = listMax).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The position is i + 1, and the first three positions are drawn in the highlight colour.
        ranking.forEachIndexed { i, b ->
            val mine = b.id == myClanId
            // The own-clan border is passed in as the modifier, so it is applied before ClanRow
            // adds its own clip, background and border.
            ClanRow(
                modifier = if (mine) Modifier.border(2.dp, C.gold, RoundedCornerShape(10.dp)) else Modifier,
                onClick = { selected = b }
            ) {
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

    // The rank is looked up again by id. If the clan is not found, indexOfFirst gives -1 and the
    // popup would show #0.
    selected?.let { b ->
        ClanProfilePopup(vm, b, rank = ranking.indexOfFirst { it.id == b.id } + 1) { selected = null }
    }
}

// Helpers that read and write the selected clan brief for the clan ranking list.
private fun getSelectedBrief(sel: MutableState<ClanBrief?>): ClanBrief? = sel.value

/**
 * Stores the brief that the ranking list treats as selected.
 */
private fun setSelectedBrief(sel: MutableState<ClanBrief?>, brief: ClanBrief?) {
    sel.value = brief
}

private fun onRankingBriefClick(
    cb: ClanBrief,
    sel: MutableState<ClanBrief?>
) {
    // Selecting a brief is all a ranking row tap does; the popup follows from that state.
    setSelectedBrief(sel, cb)
}

/** Klan profil popup: üst öğeler + aksiyon + meydan oku akışı. */
@Composable
fun ClanProfilePopup(vm: GameVm, b: ClanBrief, rank: Int, onClose: () -> Unit) {
    var challenge by remember { mutableStateOf(false) }
    // Keyed on Unit: own-clan and war data load once when the popup opens.
    LaunchedEffect(Unit) { vm.loadClanQuiet(); vm.loadWarsQuiet() }
    val my = vm.myClan; val mine = my?.clan; val w = vm.clanWars
    val isMine = mine?.info?.id == b.id
    GamePopup(title = b.name, onClose = onClose) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            EmojiBadge(clanIcon(b.iconId), 60.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("#$rank • ${b.points} puan", color = C.gold, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("${b.members}/${b.capacity} üye • Ev Sv${b.homeLevel}", color = C.muted, fontSize = 13.sp)
                Text("Lider: ${b.leaderName}", color = C.muted, fontSize = 13.sp)
            }
        }
        if (b.description.isNotBlank()) Text(b.description, color = C.text, fontSize = 14.sp, lineHeight = 20.sp)
        // Aksiyon
        when {
            // Action cases, in order: no data yet, no clan (apply), the same clan, or another clan
            // (challenge).
            my == null -> ClanHint("Yükleniyor…")
            mine == null -> {
                // Applying is disabled while an application to this clan exists, while the clan is
                // full, or while vm is busy.
                val applied = my.myApplications.any { it.clanId == b.id }
                FancyButton(if (applied) "BAŞVURU BEKLİYOR" else "BAŞVUR",
                    !applied && b.members < b.capacity && !vm.busy,
                    modifier = Modifier.fillMaxWidth(), fontSize = 16) { vm.clanApply(b.id) }
                if (b.members >= b.capacity) ClanHint("Klan dolu.")
            }
            isMine -> ClanHint("Bu senin klanın.")
            else -> {
                val canWar = mine.can(Perm.WAR)
                // reason starts as the loading text and the when below overwrites it. Only the w
                // == null branch keeps it, and a null reason means the challenge is allowed.
                var reason: String? = "Yükleniyor…"
                when {
                    !canWar -> reason = "Meydan okumak için 'Savaş yönetimi' yetkisi gerekir."
                    // War data not loaded yet: keep the loading hint.
                    w == null -> {}
                    // Checks run in a fixed order: permission, loaded war data, a war already
                    // fought today, a pending outgoing challenge, then an empty opponent. Only the
                    // first match is shown.
                    w.clanWarredToday -> reason = "Klanın bugün zaten savaştı (günde 1 savaş)."
                    w.outgoing.isNotEmpty() -> reason = "Zaten bekleyen bir meydan okuman var."
                    b.members < 1 -> reason = "Rakip klanda üye yok."
                    else -> reason = null
                }
                FancyButton("⚔ MEYDAN OKU", reason == null && !vm.busy, modifier = Modifier.fillMaxWidth(),
                    fontSize = 16) { challenge = true }
                reason?.let { ClanHint(it) }
            }
        }
    }
    // Needs both the player's clan and the war data. Closing the challenge popup also closes this
    // profile popup.
    if (challenge && mine != null && w != null) {
        ChallengePopup(vm, mine, w, b) { challenge = false; onClose() }
    }
}

// Small helpers that read and write the challenge-popup flag and close that popup.
private fun isChallengeShown(challenge: MutableState<Boolean>): Boolean {
    // Returns whether the challenge popup flag is set.
    return challenge.value
}

private fun setChallengeShown(
    challenge: MutableState<Boolean>,
    shown: Boolean,
) {
    // Writes the challenge popup flag.
    challenge.value = shown
}

private fun closeChallenge(
    onClose: () -> Unit,
    challenge: MutableState<Boolean>,
) {
    // Clears the flag before calling onClose, so the challenge popup is gone before the caller
    // reacts.
    setChallengeShown(challenge, false)
    onClose()
}

// Kitchen tab of the clan screen: the loading hint, the clan kitchen summary and the
// list of kitchen buffs with their craft, depot, claim and self-eat actions.
@Composable
private fun KitchenTab(vm: GameVm, c: ClanDetail) {
    // Mutfak sekmesi açıkken 20 sn'de bir sessiz arka plan yenilemesi (loading siyah ekran yok).
    PollWhileVisible(vm.me?.worldId, 20_000L) { vm.loadKitchenQuiet() }
    // Until kitchen data arrives, only a loading hint is drawn and the function returns.
    val kz = vm.kitchen
    if (kz == null) { ClanHint("Yükleniyor…"); return }
    Section("Klan mutfağı") {
        // The effect duration in this hint comes from kz.hours, not a fixed value.
        ClanHint("Yetkili yemek üretir (bedel klan kasasından) ve depoya koyar. Üyeler her yemekten günde 1 tane alır; depoda yoksa kendi altınınla da yiyebilirsin (bağış sayılmaz). Etkisi ${kz.hours} saat sürer.")
        Line("Klan kasası", "${fmtN(kz.clanGold)} altın")
    }
    // Each buff gets its own section, with a header showing the percentage value and the effect.
    for (b in kz.buffs) {
        Section("${b.name} • +%${b.value} ${b.effect}") {
            Line("Mutfakta / depoda", "${b.kitchen} / ${b.depot}")
            // The remaining time appears only when myUntil is set, formatted by leftText.
            b.myUntil?.let { Text("Aktif: ${leftText(it)} kaldı", color = C.ok, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
            // Crafting and moving to the depot are shown only when kz.canCraft is true.
            if (kz.canCraft) {
                // Üçlü üretim: ×1 / ×5 + depoya taşı.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Each craft button checks the clan gold against its full price. With a cost
                    // of 1,500, ×1 needs 1,500 and ×5 needs 7,500 (cost * 5).
                    FancyButton("ÜRET ×1\n${fmtN(b.cost)}", kz.clanGold >= b.cost && !vm.busy, false, Modifier.weight(1f), 11, 48.dp) { vm.kitchenCraft(b.id, 1) }
                    FancyButton("ÜRET ×5\n${fmtN(b.cost * 5)}", kz.clanGold >= b.cost * 5 && !vm.busy, false, Modifier.weight(1f), 11, 48.dp) { vm.kitchenCraft(b.id, 5) }
                    // Moves every unit currently in the kitchen at once, and is disabled when
                    // there are none.
                    FancyButton("DEPOYA AT\n(${b.kitchen})", b.kitchen > 0 && !vm.busy, false, Modifier.weight(1f), 11, 48.dp) { vm.kitchenToDepot(b.id, b.kitchen) }
                }
            }
            // Önce depodan al, altında kendi paranla ye.
            FancyButton(if (!b.canClaimToday) "BUGÜN ALDIN" else "AL VE YE", b.depot > 0 && b.canClaimToday && !vm.busy, modifier = Modifier.fillMaxWidth(), fontSize = 14, height = 46.dp) { vm.kitchenClaim(b.id) }
            // Keyed on the buff id so each buff inside the loop keeps its own confirmation flag.
            var confirmSelf by remember(b.id) { mutableStateOf(false) }
            // Enabled only if today's claim is unused, the player's own gold covers the cost (a
            // missing player counts as 0) and vm is not busy.
            FancyButton(if (b.canClaimToday) "KENDİ PARAMLA YE · ${fmtN(b.cost)}" else "BUGÜN ALDIN", b.canClaimToday && (vm.me?.gold ?: 0L) >= b.cost && !vm.busy, false, Modifier.fillMaxWidth(), 13, 44.dp) { confirmSelf = true }
            if (confirmSelf) {
                // Confirming hides the popup first, then calls kitchenSelf for this buff.
                ConfirmPopup("Kendi altınınla yiyelim mi?",
                    "${b.name}: ${fmtN(b.cost)} altın kendi cebinden düşer (klana bağış sayılmaz). Etki ${kz.hours} saat sürer; bugünkü hakkın kullanılır.", "Ye",
                    onConfirm = { confirmSelf = false; vm.kitchenSelf(b.id) }, onDismiss = { confirmSelf = false })
            }
        }
    }
}

@Composable
internal fun RowScope.ClanRowContent(cb: ClanBrief, my: MyClan, vm: GameVm) {
    // Clan emblem, with a fallback for unknown iconId values.
    EmojiBadge(clanIcon(cb.iconId), size = 40.dp)
    Column(Modifier.weight(1f)) {
        Text(cb.name, color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("${cb.members}/${cb.capacity} üye • ${cb.points} puan • lider ${cb.leaderName}",
            color = C.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The description line is added only when it is not blank and is cut to two lines.
        if (cb.description.isNotBlank()) {
            Text(cb.description, color = C.muted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
    // True when the player already has a pending application to this clan
    val applied = my.myApplications.any { it.clanId == cb.id }
    // BAŞVUR is disabled while an application is pending, while vm is busy, or when the clan is
    // full.
    FancyButton(
        if (applied) "BEKLİYOR" else "BAŞVUR",
        onClick = { vm.clanApply(cb.id) },
        enabled = !applied && !vm.busy && cb.members < cb.capacity,
        height = 40.dp,
        fontSize = 12,
        modifier = Modifier.width(88.dp)
    )
}

/**
 * Holds one member row's data and draws it when invoked with the surrounding RowScope, which is
 * why MembersTab calls it as ClanMemberRowContent(...)(this).
 */
internal class ClanMemberRowContent(
    private val detail: ClanDetail,
    private val member: ClanMemberRow,
    private val vm: GameVm,
    private val manage: MutableState<ClanMemberRow?>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Avatar + online dot
        Box(contentAlignment = Alignment.TopStart) {
            EmojiBadge(avatarOf(member.avatarId), 40.dp)
            // An 11dp status dot sits at the avatar's bottom-end corner, in one colour when online
            // and another when offline.
            Box(
                Modifier.align(Alignment.BottomEnd).size(11.dp).clip(CircleShape)
                    .background(if (member.online) Color(0xFF4CD27A) else Color(0xFF6A6050)),
            )
        }
        // weight is only available inside RowScope, and invoke is not an extension function, so
        // with(rowScope) supplies it.
        Column(with(rowScope) { Modifier.weight(1f) }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                member.name,
                color = if (member.role == "Leader") C.gold else C.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The resting marker is appended only when member.resting is true.
            Text(
                "Sv ${member.level} \u2022 ${roleTr(member.role)} \u2022 bağış ${fmtN(member.donated)}${if (member.resting) " \u2022 dinleniyor" else ""}",
                color = C.muted,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // Manage button: not for yourself, only for lower-ranked members, and needs permission bit 2 or 128
        val me = if (detail.myRole == "Leader") 2 else if (detail.myRole == "Officer") 1 else 0
        // Both roles become ranks: Leader 2, Officer 1, anything else 0. YÖNET appears only for
        // someone other than the player, with a strictly lower rank, and when the viewer has KICK
        // or PERMS. So an officer sees it on members but not on other officers or on the leader.
        val other = if (member.role == "Leader") 2 else if (member.role == "Officer") 1 else 0
        if (member.id != vm.myCharId(detail) && other < me && (detail.can(Perm.KICK) || detail.can(Perm.PERMS))) {
            FancyButton(
                "YÖNET",
                primary = false,
                modifier = Modifier.width(80.dp),
                fontSize = 12,
                height = 40.dp,
                compact = true,
            ) { manage.value = member }
        }
    }
}

/**
 * Same invoke-with-RowScope pattern as ClanMemberRowContent, used for a player search result.
 */
internal class ClanInviteRowContent(
    private val vm: GameVm,
    private val player: PlayerBrief,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Column(
            with(rowScope) { Modifier.weight(1f) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(player.name, color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text("Sv ${player.level}", color = C.muted, fontSize = 12.sp)
        }
        // Calls clanInvite with the player id. No enabled value is passed here, so vm.busy is not
        // checked for this button.
        FancyButton(
            "DAVET ET",
            modifier = Modifier.width(100.dp),
            fontSize = 12,
            height = 40.dp,
            compact = true,
        ) { vm.clanInvite(player.id) }
    }
}

/*
 * Renders the game's social screens: a friends page with player search and friend requests, a
 * tabbed chat page for world, clan and direct messages, a one-on-one message view, and a player
 * profile popup. Each screen reads its data from the shared GameVm, and most user actions go back
 * through a GameVm call, so the view model's fields are the state these composables share.
 * FriendsPage and ChatPage each keep a local dmWith friend. Once it is set, they render DmView in
 * its place and return, and DmView's back action clears it. ChatBox is the message list and input
 * used by all three chat kinds, PersonRow is the common player row, and ago, clock and hours turn
 * server timestamps and second counts into short Turkish texts.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale
import com.alvotia.app.GameVm
import com.alvotia.app.data.ChatMsg
import com.alvotia.app.data.FriendEntry
import com.alvotia.app.data.Item
import com.alvotia.app.data.PlayerProfile
import com.alvotia.app.data.ProfileDetail

// Turns an ISO timestamp (with or without zone, the latter read as UTC) into a relative "time ago" text.
fun ago(iso: String?): String {
    // A null or blank timestamp gives a fixed fallback text rather than an empty string.
    if (iso.isNullOrBlank()) return "uzun zaman önce"
    return try {
        // Instant.parse accepts only text with a zone or offset, so a value like
        // 2024-01-01T10:00:00 falls through to LocalDateTime and is taken as UTC; if both parses
        // throw, the outer catch returns an empty string.
        val ms = try { Instant.parse(iso).toEpochMilli() } catch (_: Exception) { LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC).toEpochMilli() }
        // Elapsed whole seconds; a timestamp in the future would make this negative, so it is
        // clamped to 0 and shows as "az önce".
        val d = ((System.currentTimeMillis() - ms) / 1000).coerceAtLeast(0L)
        // Integer division picks the largest unit that fits; for example, d = 7300 is not under
        // 3600 but is under 86400, so it gives 7300 / 3600 = 2 and "2 sa önce".
        when { d < 60 -> "az önce"; d < 3600 -> "${d / 60} dk önce"; d < 86400 -> "${d / 3600} sa önce"; else -> "${d / 86400} gün önce" }
    } catch (_: Exception) { "" }
}

/**
 * Uses the same two-step parse as ago (zone-less text read as UTC), then formats hours and minutes
 * in the device's default time zone; any parse failure yields an empty string, so the message row
 * shows no time.
 */
private fun clock(iso: String): String = try {
    val ms = try { Instant.parse(iso).toEpochMilli() }
        catch (_: Exception) { LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC).toEpochMilli() }
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ms))
} catch (_: Exception) { "" }

/**
 * Small circular status marker with one fill for online and another for offline.
 */
@Composable
private fun OnlineDot(online: Boolean) {
    Box(
        Modifier
            .size(10.dp)
            .clip(CircleShape)
            .background(if (online) Color(0xFF4CD27A) else Color(0xFF6A6050))
    )
}

/**
 * Shared clickable player row used on both the friends page and the DM friend list: status dot,
 * name and a one-line subtitle, an optional unread badge, and caller-supplied trailing actions.
 */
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
            // Null title or sub parts are skipped together with their separator; for example,
            // level 12, title null and sub "bekliyor" gives "Sv 12 • bekliyor".
            Text(
                "Sv $level" + (title?.let { " • $it" } ?: "") + (sub?.let { " • $it" } ?: ""),
                color = C.muted, fontSize = 12.sp, maxLines = 1,
            )
        }
        // The badge appears only for a positive count, so 0 (the default) and negative values draw
        // nothing.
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
        // Actions are placed after the badge, at the far end of the row, and receive RowScope so
        // they can use row modifiers.
        actions()
    }
}

@Composable
fun FriendsPage(vm: GameVm) {
    // The query is capped at 16 characters by the field's change handler below.
    var query by remember { mutableStateOf("") }
    var dmWith by remember { mutableStateOf<FriendEntry?>(null) }

    // The key is the current world id, and loadFriendsQuiet is run at a 20000 ms interval.
    PollWhileVisible(vm.me?.worldId, 20_000L) { vm.loadFriendsQuiet() }

    // Leaving the page clears vm.openChatKey once, on disposal; the Unit key means it is not reset
    // while the page stays on screen.
    DisposableEffect(Unit) { onDispose { vm.openChatKey = null } }

    val f = vm.friends
    // While a friend's conversation is open, the search and lists are not composed at all; only
    // DmView is shown until its back action sets dmWith to null.
    dmWith?.let { peer ->
        DmView(vm, peer, Modifier) { dmWith = null }
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Search bar
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.weight(1f)) {
                // Pressing done on the keyboard searches with the same 2-character trimmed minimum
                // as the button, but without the busy check the button also applies.
                GameField(query, { query = it.take(16) }, "Oyuncu ara (en az 2 harf)",
                    singleLine = true,
                    onDone = { if (query.trim().length >= 2) vm.searchPlayers(query) })
            }
            FancyButton("ARA", enabled = query.trim().length >= 2 && !vm.busy,
                modifier = Modifier.width(86.dp), fontSize = 15) { vm.searchPlayers(query) }
        }
        // A null result hides the section entirely, while an empty list shows the "not found"
        // text, so the two cases stay different.
        vm.searchResults?.let { results ->
            Section("Arama sonucu") {
                if (results.isEmpty()) Text("Oyuncu bulunamadı.", color = C.muted, fontSize = 14.sp)
                results.forEach { r ->
                    PersonRow(
                        name = r.name, title = r.title, level = r.level, online = r.online,
                        sub = when (r.relation) {
                            "friend" -> "arkadaş"
                            "sent" -> "istek gönderildi"
                            "received" -> "sana istek attı"
                            "blocked" -> "engelli"
                            else -> null
                        },
                        onClick = { vm.openProfile(r.id) }
                    )
                }
            }
        }

        // Until friends load, only the loading text is shown; return@Column skips the request and
        // friend sections but keeps the search bar and results above.
        if (f == null) {
            Text("Yükleniyor…", color = C.muted, fontSize = 14.sp)
            return@Column
        }
        if (f.incoming.isNotEmpty()) {
            Section("Gelen istekler (${f.incoming.size})") {
                // Incoming rows are always drawn as offline because the dot is fixed to false, and
                // each action sends the friendship id with an "accept", "decline" or "block" verb.
                f.incoming.forEach { r ->
                    PersonRow(r.name, r.title, r.level, online = false, sub = null,
                        onClick = { vm.openProfile(r.playerId) },
                        actions = {
                            SmallChip("Kabul", color = C.green, onClick = { vm.respondFriend(r.friendshipId, "accept") })
                            Spacer(Modifier.width(4.dp))
                            SmallChip("Reddet", color = C.red, onClick = { vm.respondFriend(r.friendshipId, "decline") })
                            Spacer(Modifier.width(4.dp))
                            SmallChip("Engelle", color = C.red, onClick = { vm.respondFriend(r.friendshipId, "block") })
                        })
                }
            }
        }
        // The 50 in the heading is a fixed number in the label, not read from the data.
        Section("Arkadaşlar (${f.friends.size}/50)") {
            if (f.friends.isEmpty()) {
                Text("Henüz arkadaşın yok. Yukarıdan oyuncu ara ya da sıralamadan birine dokun.",
                    color = C.muted, fontSize = 14.sp)
            }
            // Tapping a friend opens the DM view in place, unlike request rows, which open the
            // profile; the badge shows that friend's unread count.
            f.friends.forEach { fr ->
                PersonRow(fr.name, fr.title, fr.level, online = fr.online,
                    sub = if (fr.online) "çevrimiçi" else ago(fr.lastSeenAt),
                    badge = fr.unread,
                    onClick = { dmWith = fr },
                    actions = {
                        SmallChip("Partiye davet", color = C.accent) { vm.dungeonInvite(fr.name) }
                        Spacer(Modifier.width(4.dp))
                        SmallChip("Engelle", color = C.red) { vm.blockPlayer(fr.playerId) }
                        Spacer(Modifier.width(4.dp))
                        SmallChip("Sil", color = C.red) { vm.removeFriend(fr.friendshipId) }
                    })
            }
        }
        if (f.outgoing.isNotEmpty()) {
            Section("Gönderilen istekler (${f.outgoing.size})") {
                // Outgoing rows cancel through removeFriend with the same friendship id used to
                // delete an accepted friend.
                f.outgoing.forEach { r ->
                    PersonRow(r.name, r.title, r.level, online = false, sub = "bekliyor",
                        onClick = { vm.openProfile(r.playerId) },
                        actions = { SmallChip("İptal", color = C.red) { vm.removeFriend(r.friendshipId) } })
                }
            }
        }
    }
}

/**
 * Message list plus input shared by world, clan and DM chat; the caller decides whether sending is
 * allowed and runs the send, getting a callback that clears the input.
 */
@Composable
private fun ChatBox(busy: Boolean, msgs: List<ChatMsg>, onName: (ChatMsg) -> Unit, hint: String, canSend: Boolean, modifier: Modifier = Modifier, onSend: (String, () -> Unit) -> Unit) {
    var text by remember { mutableStateOf("") }
    val scroll = rememberScrollState()
    // Scrolls to the bottom whenever the message count changes; a list replaced by one of the same
    // size does not trigger it.
    LaunchedEffect(msgs.size) { scroll.animateScrollTo(scroll.maxValue) }
    // Sends the trimmed text; the input is cleared only once the caller confirms.
    val send: () -> Unit = remember(onSend) {
        {
            val t = text.trim()
            // Only a non-empty trimmed text is sent, and the field keeps its text unless the
            // caller invokes the completion callback.
            if (t.isNotEmpty()) onSend(t) { text = "" }
        }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The weight makes the list take the remaining height, and the 90 dp minimum keeps it
        // visible when space is short.
        Column(Modifier.fillMaxWidth().weight(1f).heightIn(min = 90.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFF1C130B)).border(1.dp, Color(0xFF5A4326), RoundedCornerShape(10.dp)).verticalScroll(scroll).padding(8.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            if (msgs.isEmpty()) Text(hint, color = C.muted, fontSize = 13.sp)
            msgs.forEach { m ->
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        // Only other players' names are clickable; the sender's own messages are
                        // shown in gold and pass no click to onName.
                        Text(m.from, color = if (m.mine) C.gold else Color(0xFF8FD0FF), fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable(enabled = !m.mine) { onName(m) })
                        Text(clock(m.at), color = C.muted, fontSize = 12.sp)
                    }
                    Text(m.text, color = C.text, fontSize = 14.sp, lineHeight = 18.sp)
                }
            }
        }
        if (canSend) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Input is capped at 200 characters as it is typed.
                    GameField(text, { text = it.take(200) }, "Mesaj yaz…", onDone = { send() })
                }
                // The button needs non-blank text and not busy, while the keyboard done action
                // sends whenever the trimmed text is non-empty.
                FancyButton("GÖNDER", text.isNotBlank() && !busy, modifier = Modifier.width(104.dp), fontSize = 13, onClick = { send() })
            }
        } else {
            // This notice replaces the input whenever canSend is false; only the world tab passes
            // a level-based value.
            Text("Sohbet için en az 3. seviye olmalısın.", color = Color(0xFFFF8A8A), fontSize = 13.sp)
        }
    }
}

/** Sohbet sayfası: sunucu, klan ve özel mesaj sekmeleri. */
@Composable
fun ChatPage(vm: GameVm, modifier: Modifier = Modifier) {
    // "world" and "clan" select those chats; any other value, in practice "dm", falls to the
    // friend list branch of the when below.
    var tab by remember { mutableStateOf("world") }
    var dmWith by remember { mutableStateOf<FriendEntry?>(null) }

    // ~20 sn'de bir arkadaş durumunu/çevrimiçini yenile (DM sekmesine girmeden bile).
    PollWhileVisible(key = vm.me?.worldId, everyMs = 20_000) {
        vm.loadFriendsQuiet()
    }

    // DM açıkken tam-ekran konuşma (geri butonu listeye döner).
    dmWith?.let { peer ->
        DmView(vm, peer, modifier) { dmWith = null }
        // Because of this early return, the world and clan polls below are not composed while a DM
        // is open.
        return
    }

    // Sunucu/klan sohbeti sekmedeyken ~10/8 sn'de yenilenir.
    PollWhileVisible(key = tab to vm.me?.worldId, everyMs = 10_000, enabled = tab == "world") { vm.pollWorldChat() }
    PollWhileVisible(key = tab to vm.me?.worldId, everyMs = 8_000, enabled = tab == "clan") { vm.pollClanChat() }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        GameTabs(
            tabs = listOf("world" to "Sunucu", "clan" to "Klan", "dm" to "Özel mesaj"),
            current = tab,
            onChange = { tab = it },
            dots = if ((vm.me?.unreadDm ?: 0) > 0) setOf("dm") else emptySet(),
        )

        when (tab) {
            "world" -> {
                Text("${vm.me?.worldName ?: ""} sohbeti • ad'a dokun: profil", color = C.muted, fontSize = 12.sp)
                ChatBox(
                    busy = vm.busy, msgs = vm.worldChat,
                    onName = { vm.openProfile(it.fromId) },
                    hint = "Henüz mesaj yok. İlk yazan sen ol!",
                    canSend = (vm.me?.level ?: 1) >= 3,
                    modifier = Modifier.weight(1f),
                    onSend = { t, done -> vm.sendWorldChat(t, done) },
                )
            }
            "clan" -> {
                val clan = vm.myClan?.clan
                // klan bilgisi önden yüklü değilse üyede olup olmadığımı göstermek için çek.
                LaunchedEffect(Unit) { if (vm.myClan == null) vm.loadClanQuiet() }
                // A null clan covers both clan data not loaded yet and the player having no clan;
                // both show the same notice.
                if (clan == null) {
                    Text("Klan sohbeti için bir klanda olmalısın (Topluluk > Klan).", color = C.muted, fontSize = 14.sp)
                } else {
                    Text("${clan.info.name} klan sohbeti • yalnız klan üyeleri görür", color = C.muted, fontSize = 12.sp)
                    ChatBox(
                        busy = vm.busy, msgs = vm.clanChat, onName = { vm.openProfile(it.fromId) },
                        hint = "Henüz mesaj yok. Klanına ilk yazan sen ol!",
                        canSend = true, modifier = Modifier.weight(1f),
                        onSend = { t, done -> vm.sendClanChat(t, done) },
                    )
                }
            }
            else -> {
                val friends = vm.friends
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Section("Arkadaşlar") {
                        // A null friends value shows loading, an empty list shows how to add
                        // friends, and otherwise each friend row opens that DM in place.
                        if (friends == null) Text("Yükleniyor…", color = C.muted, fontSize = 14.sp)
                        else if (friends.friends.isEmpty()) Text(
                            "Özel mesaj için önce arkadaş ekle (Diğer > Arkadaşlar).",
                            color = C.muted,
                            fontSize = 14.sp,
                        )
                        else friends.friends.forEach { f ->
                            PersonRow(
                                f.name, f.title, f.level,
                                online = f.online,
                                sub = if (f.online) "çevrimiçi" else ago(f.lastSeenAt),
                                badge = f.unread, onClick = { dmWith = f },
                            )
                        }
                    }
                }
            }
        }
    }
}

// ---------- DOĞRUDAN MESAJ (arkadaş ↔ arkadaş) ----------
@Composable
private fun DmView(vm: GameVm, peer: FriendEntry, modifier: Modifier, onBack: () -> Unit) {
    // bu sohbet açıkken DM'i yenile
    PollWhileVisible(peer.playerId, 8_000L) { vm.pollDm(peer.playerId) }
    // Keyed on the peer id, so flushWidget runs when the view leaves composition and also when the
    // peer changes while it stays open.
    DisposableEffect(peer.playerId) { onDispose { vm.flushWidget() } }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FancyButton("◀ GERİ", primary = false, modifier = Modifier.width(100.dp), fontSize = 13, height = 40.dp, onClick = { onBack() })
            Column(Modifier.weight(1f).clickable { vm.openProfile(peer.playerId) }) {
                Text(peer.name, color = C.gold, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text("Sv ${peer.level} • profil için dokun", color = C.muted, fontSize = 12.sp)
            }
        }
        // Name taps open the sender's profile, and sends go through sendDmToPeer with the
        // completion callback that clears the input.
        ChatBox(vm.busy, vm.dmChat, { vm.openProfile(it.fromId) },
            hint = "Henüz mesaj yok. ${peer.name} ile sohbet başlat.", canSend = true,
            modifier = Modifier.weight(1f), onSend = { text, done -> sendDmToPeer(vm, peer, text, done) })
    }
}

private fun openPeerProfile(vm: GameVm, peer: FriendEntry) = vm.openProfile(peer.playerId)

/**
 * Passes the completion callback on to sendDm, so the DM input is cleared only if that call
 * invokes it.
 */
private fun sendDmToPeer(vm: GameVm, peer: FriendEntry, t: String, done: () -> Unit) = vm.sendDm(peer.playerId, t, done)

/** Süre metni: bir saatin altında dakika ("dk"), üzerindeyse saat ("sa"). */
private fun hours(sec: Long): String = if (sec < 3600) "${sec / 60} dk" else "${sec / 3600} sa"

/**
 * Profile dialog for one player: status line, equipment and stats, an optional account detail
 * section, and buttons chosen by the relation value. Two local flags open nested dialogs: item
 * shows a read-only detail of a tapped equipped item, and confirmBlock asks before blocking.
 * Closing the main dialog calls vm.closeProfile.
 */
@Composable
fun ProfilePopup(vm: GameVm, p: PlayerProfile) {
    var item by remember { mutableStateOf<Item?>(null) }
    var confirmBlock by remember { mutableStateOf(false) }
    GamePopup(p.name, { vm.closeProfile() }) {
        // For example, level 12, title "Avcı" and offline gives "Seviye 12 • Avcı  ·  son görülme:
        // 3 sa önce"; online switches both the text and the color.
        Text(
            "Seviye ${p.level}" + (p.title?.let { " • $it" } ?: "") + "  ·  " +
                (if (p.online) "çevrimiçi" else "son görülme: ${ago(p.lastSeenAt)}"),
            color = if (p.online) Color(0xFF4CD27A) else C.muted, fontSize = 13.sp,
        )
        ProfileHeader(p)
        // Oyuncunun manken kuşanımı; dokunulan eşya detay diyaloğunda açılır.
        ProfileDoll(p) { item = it }
        Section("Özellikler") { ProfileStats(p) }
        val d = p.detail
        // The account detail section is shown only when the profile carries a detail object.
        if (d != null) {
            Section("Hesap detayı") { profilePopupAccountDetail(d, p) }
        }
        // The "friend" and "sent" buttons both remove the friendship; every friendship button does
        // nothing if friendshipId is null, and for a blocked unknown relation no button is drawn
        // in this when.
        when (p.relation) {
            "friend" -> FancyButton("ARKADAŞLIKTAN ÇIKAR", true, false, modifier = Modifier.fillMaxWidth(), onClick = { p.friendshipId?.let { vm.removeFriend(it) } })
            "sent" -> FancyButton("İSTEK GÖNDERİLDİ (GERİ AL)", true, false, modifier = Modifier.fillMaxWidth(), onClick = { p.friendshipId?.let { vm.removeFriend(it) } })
            "received" -> FancyButton("İSTEĞİ KABUL ET",
                modifier = Modifier.fillMaxWidth(), primary = true,
                onClick = { p.friendshipId?.let { vm.acceptFriend(it) } })
            "self" -> {}
            else -> if (!p.blocked) FancyButton("ARKADAŞ EKLE", enabled = !vm.busy,
                modifier = Modifier.fillMaxWidth(),
                onClick = { vm.friendRequest(p.id) })
        }
        // Blocking controls are hidden on the player's own profile; unblocking runs at once, while
        // blocking only opens the confirmation below.
        if (p.relation != "self") {
            // Engelleme önce teyit ister; engeli kaldırmak doğrudan yapılır.
            if (p.blocked) FancyButton("ENGELİ KALDIR", true, false, modifier = Modifier.fillMaxWidth(),
                onClick = { vm.unblockPlayer(p.id) })
            else FancyButton("ENGELLE", primary = false, modifier = Modifier.fillMaxWidth(), onClick = { confirmBlock = true })
        }
    }
    // Profildeki kuşanık eşyaya dokunulunca salt-okunur detay diyaloğu.
    item?.let { picked ->
        GamePopup(picked.name, { item = null }) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                ItemCell(picked, size = 78.dp)
                Column(Modifier.weight(1f)) {
                    // Slot and level are combined and then uppercased with the trUp helper.
                    Text("${slotTr(picked.slot)} • Seviye ${picked.level}".trUp(), color = C.muted,
                        fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = display)
                    // Common rarity uses a fixed light color here instead of the rarityColor
                    // value.
                    OutlinedText(rarityName(picked.rarity).trUp(), color = if (picked.rarity == "Common") Color(0xFFE0D2B4) else rarityColor(picked.rarity), fontSize = 16.sp, strokeWidth = 5f)
                }
            }
            MainValueBar(picked, vm.itemDetail)
            // The checkbox reads and saves vm.itemDetail, so the setting is shared with the bar
            // and affix lines beside it.
            GameCheck("Ayrıntı göster (değer aralıkları)", vm.itemDetail) { vm.saveItemDetail(it) }
            AffixLines(picked, vm.itemDetail)
        }
    }
    // ENGELLE teyidi.
    if (confirmBlock) {
        // Confirming blocks the player and closes the dialog; the trailing lambda only closes it.
        ConfirmPopup(
            title = "Engellensin mi?",
            body = "${p.name} ile arkadaşlığın biter, mesajları sana görünmez ve sana istek ya da mesaj gönderemez.",
            confirmText = "Engelle",
            onConfirm = {
                vm.blockPlayer(p.id)
                confirmBlock = false
            }) { confirmBlock = false }
    }
}

/** Profil popup'ındaki özellik listesi. */
@Composable
private fun ColumnScope.ProfileStats(p: PlayerProfile) {
    Line("Can", "${p.maxHealth}")
    Line("Kahraman Gücü", "${p.heroPower}")
    Line("Saldırı + zırh", "${p.power}")
    Line("Defans", "${p.defense}")
    // The percent sign comes before the number, so a crit of 15 shows as "%15".
    Line("Kritik şansı", "%${p.crit}")
    // The crit damage line is left out when the value is 0 or negative.
    if (p.critDmg > 0) Line("Kritik hasarı", "%${p.critDmg}")
    Line("Saldırı hızı", "${p.attackSpeed}")
    // A max hit of 0 or less shows a dash instead of a number.
    Line("En yüksek vuruş", if (p.maxHit > 0) "${p.maxHit}" else "—")
    // Rating, then wins with G and losses with M; for example, 1200, 10 and 3 gives "1200 puan •
    // 10G / 3M".
    Line("Arena", "${p.arenaRating} puan • ${p.arenaWins}G / ${p.arenaLosses}M")
    Line("Başarım", "${p.achievements}")
}

/** Profil popup'ındaki hesap detayı: başarım, kayıtlar ve maden. */
@Composable
private fun ColumnScope.profilePopupAccountDetail(d: ProfileDetail, p: PlayerProfile) {
    // Shown as done over total, for example "12/40".
    Line("Başarımlar", "${d.achievementsDone}/${d.achievementsTotal}")
    Line("AFK savaşları", "${d.afkWins}G / ${d.afkLosses}M")
    Line("Boss zaferi", "${d.bossWins}")
    // The fight count comes from the detail object, while the wins in parentheses come from the
    // profile's arena fields.
    Line("Arena maçı", "${d.arenaFights} (${p.arenaWins}G)")
    Line("Açılan sandık", "${d.crates} • nadir: ${d.rareDrops}")
    Line("Parçalanan eşya", "${d.salvaged}")
    // Each duration goes through hours: under 3600 seconds shows whole minutes, so 3599 gives "59
    // dk", and otherwise whole hours, so 5400 gives "1 sa".
    Line("Haritada / madende", "${hours(d.mapSeconds)} / ${hours(d.mineSeconds)}")
    // The total ore and the vein count are joined by a bullet.
    Line("Cevher • damar", "${d.oreTotal} • ${d.veins}")
}

package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alvotia.app.GameVm
import com.alvotia.app.data.ActiveBuffRow
import com.alvotia.app.data.PlayerProfile

@Composable
fun ProfilePage(vm: GameVm) {
    val wid = vm.me?.worldId
    // Keyed on the world id, so the profile reloads when the player's world changes and not on
    // every recomposition.
    LaunchedEffect(wid) { loadProfileInfoQuiet(vm) }
    val info = vm.profileInfo
    // Until profileInfo arrives only a loading hint is drawn, and the drafts below are not created
    // yet.
    if (info == null) {
        ClanHint("Yükleniyor…")
        return
    }
    // Keyed on info, so each newly loaded profile replaces the draft avatar and bio, and unsaved
    // edits are dropped.
    var avatar by remember(info) { mutableStateOf(info.avatarId) }
    // A null bio becomes an empty string so the text area always has a value to edit.
    var bio by remember(info) { mutableStateOf(info.bio ?: "") }

    Section("Profil resmi") {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Shows the draft avatar, so a picked icon is previewed before it is saved.
            EmojiBadge(avatarOf(avatar), 64.dp)
            Column(Modifier.weight(1f)) {
                Text(
                    vm.me?.name ?: "",
                    color = C.gold,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                // Falls back to level 1 while vm.me is null.
                Text("Sv ${vm.me?.level ?: 1}", color = C.muted, fontSize = 13.sp)
            }
        }
        IconPicker(avatar, Avatars) { avatar = it }
    }

    Section("Açıklama") {
        GameTextArea(
            bio,
            { bio = it },
            "Kendini tanıt: birkaç satır yazabilirsin",
            minLines = 5,
            maxChars = 150,
        )
        ClanHint("Alt satıra geçebilirsin • küfür ve uygunsuz ifade kabul edilmez.")
        // Enabled only when not busy and the draft differs from the loaded profile, with a null
        // bio compared as an empty string so an untouched empty bio does not count as a change.
        val canSave = !vm.busy && (avatar != info.avatarId || bio != (info.bio ?: ""))
        FancyButton(
            "KAYDET",
            enabled = canSave,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 16,
            onClick = {
                saveProfile(vm, avatar, bio)
                vm.tutDone(8)
            },
        )
    }
}

@Composable
fun ProfileHeader(p: PlayerProfile) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        EmojiBadge(avatarOf(p.avatarId), 56.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            if (p.clanName != null) {
                Text(
                    "${clanIcon(p.clanIcon)} ${p.clanName}",
                    color = C.gold,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            } else {
                Text("Klansız", color = C.muted, fontSize = 13.sp)
            }
            // A null or whitespace-only bio draws nothing rather than an empty line.
            p.bio?.takeIf { it.isNotBlank() }?.let { bio ->
                Text(bio, color = C.text, fontSize = 13.sp, lineHeight = 18.sp)
            }
        }
    }
}

@Composable
fun ActiveBuffsBox(buffs: List<ActiveBuffRow>) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0x66000000))
            .border(1.dp, Color(0xFF5A4326), RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            "Aktif bufflar (klan mutfağı)",
            color = C.gold,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        // With no buffs only this hint is drawn, because the loop below adds no rows.
        if (buffs.isEmpty()) {
            Text(
                "Aktif buf yok. Klan mutfağından günde her yemekten 1 alabilirsin (Diğer > Klan > Mutfak).",
                color = C.muted,
                fontSize = 12.sp,
                lineHeight = 15.sp,
            )
        }
        buffs.forEach { b ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "🍲 ${b.name} +%${b.value} ${b.effect}",
                    color = C.ok,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    leftText(b.until),
                    color = C.muted,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

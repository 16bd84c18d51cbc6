/*
 * Claims an achievement reward on the server, plays a coin sound, refetches the character and
 * achievements, then builds a reward message from the claim result.
 */
package com.alvotia.app

import com.alvotia.app.audio.Sfx
import com.alvotia.app.data.Achievement
import com.alvotia.app.data.Character
import com.alvotia.app.data.ClaimResult
import com.alvotia.app.data.Net

import kotlinx.serialization.builtins.nullable

internal class ClaimAchAction(private val a: Achievement, private val vm: GameVm) {
    suspend fun run() {
        val r = Net.json.decodeFromString(
            ClaimResult.serializer(),
            Net.call("POST", "/api/achievements/${a.id}/claim", "{}")
        )
        Sfx.play("coin")
        vm.me = Net.json.decodeFromString(
            Character.serializer().nullable,
            Net.call("GET", "/api/me")
        )
        vm.loadAchNow()
        // Gold is always shown; shards and particles appear only when positive, materials only
        // when any exist, and a title only when non-null.
        vm.message = "Ödül alındı: +${r.gold} altın" +
            (if (r.shards > 0) ", +${r.shards} şarj" else "") +
            (if (r.particles > 0) ", +${r.particles} parçacık" else "") +
            (if (r.materials.any) ", ${vm.matsTextVm(r.materials)}" else "") +
            (r.newTitle?.let { " • Unvan: $it" } ?: "")
    }
}

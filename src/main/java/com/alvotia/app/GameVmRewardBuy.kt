/*
 * Posts a reward purchase, stores the returned AdsInfo and its note, then hands the follow-up
 * fetches to par. Reward state, character and craft jobs are always refetched, and boss data is
 * refetched with its errors swallowed, while daily is refetched only for reroll kinds.
 */
package com.alvotia.app

import com.alvotia.app.data.AdsInfo
import com.alvotia.app.data.BossList
import com.alvotia.app.data.Character
import com.alvotia.app.data.CraftJobs
import com.alvotia.app.data.Daily
import com.alvotia.app.data.Net
import com.alvotia.app.data.WorldBossInfo
import kotlinx.serialization.decodeFromString

/** Reward purchase: AdsInfo reply, then the post-purchase fetches in parallel. */
internal suspend fun GameVm.rewardBuyRequest(kind: String, pay: String, jobId: String? = null, slot: Int? = null) {
    // jobId and slot are added only when non-null, and slot goes in unquoted, e.g. kind "x", pay
    // "y", slot 2 gives {"kind":"x","pay":"y","slot":2}.
    val body = "{\"kind\":\"$kind\",\"pay\":\"$pay\"" +
        (if (jobId != null) ",\"jobId\":\"$jobId\"" else "") +
        (if (slot != null) ",\"slot\":$slot" else "") + "}"
    // If the call or decode throws, ads and message are left unchanged and no follow-up fetch
    // runs.
    val r = Net.json.decodeFromString<AdsInfo>(Net.call("POST", "/api/reward/buy", body))
    ads = r
    message = r.note
    // Only the world boss, boss and daily lambdas catch their own exceptions, and the other three
    // do not.
    par(
        { refreshRewardState() },
        { me = Net.json.decodeFromString<Character?>(Net.call("GET", "/api/me")) },
        { craftJobs = Net.json.decodeFromString<CraftJobs>(Net.call("GET", "/api/craft/jobs")); craftJobsFetchedAt = System.currentTimeMillis() },
        { try { worldBoss = Net.json.decodeFromString<WorldBossInfo?>(Net.call("GET", "/api/world-boss")) } catch (_: Exception) {} },
        { try { bosses = Net.json.decodeFromString<BossList>(Net.call("GET", "/api/boss")); bossesFetchedAt = System.currentTimeMillis() } catch (_: Exception) {} },
        { if (kind.endsWith("_reroll")) try { daily = Net.json.decodeFromString<Daily?>(Net.call("GET", "/api/daily")) } catch (_: Exception) {} },
    )
}

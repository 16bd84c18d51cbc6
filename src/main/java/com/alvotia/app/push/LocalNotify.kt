/*
 * Polls the game server in the background and turns new game events into local notifications.
 * schedule and scheduleAuction enqueue one-time NotifyWorker jobs under fixed unique names,
 * delayed by the remaining seconds plus a margin and held until a network connection exists. check
 * runs each event section in its own try block, so one failing endpoint doesn't stop the rest. It
 * records what it has already reported in the "notif" and "rehber" preferences, so each event is
 * reported once. show turns a notification id into the tab and hub that MainActivity opens.
 */
package com.alvotia.app.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.alvotia.app.MainActivity
import com.alvotia.app.R
import com.alvotia.app.data.AfkStatus
import com.alvotia.app.data.AuctionList
import com.alvotia.app.data.Brief
import com.alvotia.app.data.CraftJobs
import com.alvotia.app.data.DuelList
import com.alvotia.app.data.HistoryEntry
import com.alvotia.app.data.Net
import com.alvotia.app.data.Session
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit
import kotlinx.serialization.builtins.ListSerializer

/**
 * Yoklama tabanlı yerel bildirimler.
 * Bitiş zamanına göre tekil WorkManager işi zamanlanır; iş sunucuyu yoklayıp yeni olayları bildirir.
 */
object LocalNotify {
  private const val PREFS = "notif"
  /**
   * Each id is used both as the notification id and as the PendingIntent request code, so a new
   * alert of the same kind replaces the previous one.
   */
  private const val ID_AFK = 1001
  private const val ID_CRAFT = 1002
  private const val ID_SOLD = 1003
  private const val ID_AUCTION = 1004
  private const val ID_LOWHP = 1005
  private const val ID_BOSS = 1006
  private const val ID_MINE = 1007
  private const val ID_DUEL = 1008

  /** Uygulama ön plandayken yoklama bildirim göstermez. */
  @Volatile var foreground: Boolean = false

  /** Savaş ya da craft değişince çağrılır: kalan-süre kadar sonra tekil bildirim zamanla. */
  fun schedule(ctx: Context, afkLeft: Int, craftLeft: Int) {
    val wm = WorkManager.getInstance(ctx)
    // Battle and craft use separate unique names, so each timer is replaced or cancelled without
    // touching the other.
    scheduleOne(wm, "notify-afk", afkLeft)
    scheduleOne(wm, "notify-craft", craftLeft)
  }

  private fun scheduleOne(wm: WorkManager, name: String, secs: Int) {
    // A negative value means nothing is pending, so any queued job is cancelled. Zero still
    // schedules a job.
    if (secs < 0) {
      wm.cancelUniqueWork(name)
      return
    }
    // The 5-second margin lets the server finish before the poll. For example, secs = 120 gives an
    // earliest run at 125 s, and only once connected.
    val req = OneTimeWorkRequest.Builder(NotifyWorker::class.java)
      .setInitialDelay(secs + 5L, TimeUnit.SECONDS)
      .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
      .build()
    // REPLACE drops any earlier request with this name, so calling again restarts the timer from
    // the new value.
    wm.enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, req)
  }

  /**
   * Same rule as scheduleOne, but with its own unique name and a 10-second margin.
   */
  fun scheduleAuction(ctx: Context, secs: Int) {
    val wm = WorkManager.getInstance(ctx)
    if (secs < 0) {
      wm.cancelUniqueWork("notify-auction")
      return
    }
    val req = OneTimeWorkRequest.Builder(NotifyWorker::class.java)
      .setInitialDelay(secs + 10L, TimeUnit.SECONDS)
      .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
      .build()
    wm.enqueueUniqueWork("notify-auction", ExistingWorkPolicy.REPLACE, req)
  }

  /**
   * Reads a string with an offset or "Z" as an Instant, and reads one without a zone as UTC local
   * time. Blank or unparseable input gives 0, which makes every freshness check below fail.
   */
  private fun parseMs(s: String?): Long {
    if (s.isNullOrBlank()) return 0
    return try {
      Instant.parse(s).toEpochMilli()
    } catch (_: Throwable) {
      try {
        LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli()
      } catch (_: Throwable) {
        0
      }
    }
  }

  private fun show(ctx: Context, id: Int, tab: Int, title: String, text: String) {
    Push.createChannel(ctx)
    // Bildirim → hedef sekme ve hub: dokununca doğrudan oraya in.
    val (tabNo, hub) = when (id) {
      // Every id except ID_AFK and ID_LOWHP overrides the caller's tab. For example, ID_CRAFT is
      // called with tab 5 but opens tab 3 with hub "forge". The other two keep the passed tab and
      // a null hub.
      ID_AUCTION -> 3 to "auction"; ID_CRAFT -> 3 to "forge"; ID_DUEL -> 3 to "arena"
      ID_SOLD -> 3 to "market"; ID_MINE, ID_BOSS -> 1 to "maps"
      else -> tab to null
    }
    // Putting the id in the action keeps each kind's intent distinct. FLAG_UPDATE_CURRENT puts the
    // current extras into the existing PendingIntent.
    val intent = Intent(ctx, MainActivity::class.java)
      .setAction("com.alvotia.NOTIFY_$id")
      .putExtra("tab", tabNo).putExtra("hub", hub)
      .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    val pi = PendingIntent.getActivity(
      ctx, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    val n = NotificationCompat.Builder(ctx, "alvotia_default")
      .setSmallIcon(R.drawable.ic_helmet)
      .setContentTitle(title)
      .setContentText(text)
      .setStyle(NotificationCompat.BigTextStyle().bigText(text))
      .setAutoCancel(true)
      .setContentIntent(pi)
      .build()
    // Any failure while posting is swallowed, so the remaining sections still run.
    try {
      NotificationManagerCompat.from(ctx).notify(id, n)
    } catch (_: Throwable) {
    }
  }

  /** Yoklama: oturum açıksa sunucudaki olaylara bakıp yeni olanlar için bildirim gösterir. */
  suspend fun check(ctx: Context) {
    Net.setAppContext(ctx.applicationContext) // arka plan işinde Net için bağlam
    if (foreground) return // uygulama açık: ekranlar kendi akışını yönetiyor, iki yerden uyarma
    // Oturum yoksa kontrol edilecek bir şey yok: ağa gitme.
    if (!Session.loggedIn(ctx)) return
    // Bildirimler kullanıcı tarafından kapatılmışsa yoklamanın da anlamı yok.
    if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) return
    // This file holds "afk", "craft_seen", "auc_seen", "auc_top", "sold", "duel_seen" and "lowhp".
    val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    // Read once, so every freshness window below uses the same moment.
    val now = System.currentTimeMillis()

    // Savaş sonu: son tamamlanan oturum bir kez bildirilir.
    try {
      val afk = Net.json.decodeFromString(AfkStatus.serializer(), Net.call("GET", "/api/afk"))
      val s = afk.lastSession
      // Only a finished session with a new id passes. The id is saved before the end reason and
      // freshness are checked, so a stale session or one with another reason is marked seen and
      // never reported later.
      if (!afk.active && s != null && s.id.isNotEmpty() && s.id != p.getString("afk", "")) {
        p.edit().putString("afk", s.id).apply()
        // The window is 3 × 3,600,000 = 10,800,000 ms. If endedAt can't be parsed, the session
        // counts as stale.
        val fresh = (now - parseMs(s.endedAt)) < 3 * 3600_000L
        if (fresh && s.endReason == "Died") {
          val where = s.mineName ?: s.mapName
          show(ctx, ID_AFK, 1, "Karakterin öldü!", "$where oturumunda canın bitti. Canı doldurup yeniden başla.")
        } else if (fresh && s.endReason == "Time") {
          // A kind above 0 gets the mine-trip summary. Otherwise it gets the battle summary.
          if (s.kind > 0) {
            show(ctx, ID_AFK, 1, "Maden gezisi bitti",
              "${s.mineName ?: "Maden"}: +${s.goldGained} altın, ${s.veinsGold + s.veinsOre + s.veinsRare} damar kazıldı.")
          } else {
            // Adds the five crate types. When the total is 0, the crate part is left out of the
            // text.
            val drops = s.drops.common + s.drops.rare + s.drops.map + s.drops.material + s.drops.shard
            val dropTxt = if (drops > 0) ", $drops kasa" else ""
            val lvl = if (s.levelsGained > 0) ", +${s.levelsGained} seviye" else ""
            show(ctx, ID_AFK, 1, "Savaş bitti",
              "${s.mapName}: +${s.xpGained} XP, +${s.goldGained} altın$dropTxt$lvl.")
          }
        }
      }
    } catch (_: Throwable) {
    }

    // Boss gelişmeleri + maden keşfi: sayaçları önceki turda saklananlarla karşılaştır.
    try {
      // Fetches again here, so a failure in the section above doesn't skip boss and mine checks.
      val afk = Net.json.decodeFromString(AfkStatus.serializer(), Net.call("GET", "/api/afk"))
      val rp = ctx.getSharedPreferences("rehber", Context.MODE_PRIVATE)
      val seen = HashSet<String>()
      // seen.add returns false for an id it already holds, so a session that is both current and
      // last is handled once.
      val sessions = listOfNotNull(afk.session, afk.lastSession).filter { seen.add(it.id) }
      for (s in sessions) {
        // Boss ve maden keşfi yalnız normal savaş oturumlarında (kind == 0).
        if (s.kind != 0 || s.id.isEmpty()) continue
        // An active session always counts as fresh. An ended one counts as fresh for 3 hours after
        // endedAt.
        val fresh = s.active || (now - parseMs(s.endedAt) < 3 * 3600_000L)
        // Counters are kept per session id and start at 0 for an unseen session.
        val prevF = rp.getInt("bf_${s.id}", 0)
        val prevK = rp.getInt("bk_${s.id}", 0)
        // A notification needs a rise in fights. A rise in kills picks the message. For example,
        // stored 1/0 and now 2/1 gives "Boss kesildi!". Two fights between polls still give one
        // message.
        if (fresh && s.bossFights > prevF) {
          if (s.bossKills > prevK)
            show(ctx, ID_BOSS, 1, "Boss kesildi!",
              "${s.encounterBossName ?: "Boss"} kesildi (${s.mapName}): Boss Kasası kazandın. Küreni yeniden aktif edebilirsin.")
          else
            show(ctx, ID_BOSS, 1, "Boss çıktı",
              "${s.encounterBossName ?: "Boss"} karşısına çıktı ama yenildin (${s.mapName}). Küre kırıldı.")
        }
        // Stored even when the session is stale, so old counts can't trigger an alert on a later
        // poll.
        if (s.bossFights != prevF || s.bossKills != prevK)
          rp.edit().putInt("bf_${s.id}", s.bossFights).putInt("bk_${s.id}", s.bossKills).apply()
        // Maden keşfi: oturum başına bir kez.
        if (s.discoveredMineId > 0) {
          if (fresh && !rp.getBoolean("mf_${s.id}", false))
            show(ctx, ID_MINE, 1, "Maden bulundu!",
              "${s.discoveredMineName ?: "Yeni bir maden"} keşfedildi (${s.mapName}). Şehir Dışı → Maden'den girebilirsin.")
          // Set whether or not the session was fresh, so a stale discovery is marked and never
          // shown.
          rp.edit().putBoolean("mf_${s.id}", true).apply()
        }
      }
    } catch (_: Throwable) {
    }

    // Craft biten işler — ID başına bir kez.
    try {
      val cr = Net.json.decodeFromString(CraftJobs.serializer(), Net.call("GET", "/api/craft/jobs"))
      // Only one ready job is reported per poll.
      // Every notified id that is still listed is kept, so two ready jobs don't take turns.
      val told = p.getStringSet("craft_seen", emptySet())!!
      // This takes the first ready, unreported job in server order.
      val done = cr.jobs.firstOrNull { it.ready && it.id !in told }
      if (done != null) {
        p.edit().putStringSet("craft_seen", told.filter { id -> cr.jobs.any { it.id == id } }.toSet() + done.id).apply()
        show(ctx, ID_CRAFT, 5, "Demirci işi bitti", "${done.slotName} (Sv ${done.level}) hazır, gel ve al!")
      }
    } catch (_: Throwable) {
    }

    // Müzayede: teklifin geçildi / eşyan satıldı / müzayedeyi kazandın / teklif gelmedi → iade.
    try {
      val ah = Net.json.decodeFromString(AuctionList.serializer(), Net.call("GET", "/api/auction"))
      // On the first poll every current key is recorded, but mark returns false, so existing
      // auctions raise nothing.
      val firstRun = !p.contains("auc_seen")
      val seen = p.getStringSet("auc_seen", emptySet())!!.toMutableSet()
      val topped = p.getStringSet("auc_top", emptySet())!!
      val msgs = mutableListOf<String>()
      val live = HashSet<String>()
      fun mark(k: String): Boolean { live.add(k); if (seen.contains(k)) return false; seen.add(k); return !firstRun }
      for (o in ah.open) {
        // The bid is part of the key, so each higher bid is a new event. For example, "out:7:100"
        // and then "out:7:120".
        val k = "out:${o.id}:${o.currentBid}"
        // topped holds the previous poll's myBids, so only auctions the user had bid on can report
        // an outbid.
        if (o.id in topped && !o.iAmTopBidder && !o.iAmSeller && mark(k)) msgs.add("Teklifin geçildi: ${o.item.name} (güncel teklif ${o.currentBid})")
      }
      for (o in ah.finished) {
        val k = "fin:${o.id}"
        // Marking happens before the status test, so finished auctions that don't concern the user
        // are recorded too.
        if (!mark(k)) continue
        if (o.status == "Sold" && o.iAmSeller) msgs.add("Eşyan satıldı: ${o.item.name} → ${o.currentBid} altın")
        else if (o.status == "Sold" && o.iAmTopBidder) msgs.add("Müzayedeyi kazandın: ${o.item.name}")
        else if (o.status == "NoBids" && o.iAmSeller) msgs.add("Teklif gelmedi: ${o.item.name} sana geri döndü")
      }
      // Keeps at most 200 keys; the keys of this poll's auctions are kept first.
      p.edit().putStringSet("auc_seen", seen.sortedBy { it in live }.takeLast(200).toSet())
        .putStringSet("auc_top", ah.myBids.map { it.id }.toSet()).apply()
      // All messages go into one notification, one per line, and BigTextStyle shows the full text.
      if (msgs.isNotEmpty()) show(ctx, ID_AUCTION, 5, "Müzayede", msgs.joinToString("\n"))
    } catch (_: Throwable) {
    }

    // Pazar geçmişinde yeni "sold" kayıtları.
    try {
      val hist = Net.json.decodeFromString(ListSerializer(HistoryEntry.serializer()), Net.call("GET", "/api/market/history"))
      val last = p.getLong("sold", 0L)
      val sold = hist.filter { it.type == "sold" && parseMs(it.at) > last }
      val newLast = sold.maxOfOrNull { parseMs(it.at) } ?: 0L
      // On the first run the mark is max(now, newest sale), so existing history is absorbed
      // without an alert.
      if (last == 0L) {
        p.edit().putLong("sold", maxOf(now, newLast)).apply() // ilk turda yut
      } else if (sold.isNotEmpty()) {
        // Later runs move the mark to the newest reported sale. An entry whose time can't be
        // parsed reads as 0 and is never newer than the mark.
        p.edit().putLong("sold", newLast).apply()
        val gold = sold.sumOf { it.amount }
        val txt = if (sold.size == 1) "${sold[0].title}: +${gold} altın (alıcı ${sold[0].counterparty})."
                  else "${sold.size} ilanın satıldı: toplam +${gold} altın."
        show(ctx, ID_SOLD, 4, "Pazarda eşyan satıldı", txt)
      }
    } catch (_: Throwable) {
    }

    // Düello: davet gelmiş / sıra sende / savaş bitmiş. İlk turda yutulur (kurulumda bildirim yok).
    try {
      val dl = Net.json.decodeFromString(DuelList.serializer(), Net.call("GET", "/api/duel"))
      // Same first-run rule as the auctions: keys are recorded silently when "duel_seen" is
      // absent.
      val firstRun = !p.contains("duel_seen")
      val seen = p.getStringSet("duel_seen", emptySet())!!.toMutableSet()
      val msgs = mutableListOf<String>()
      val live = HashSet<String>()
      fun mark(k: String): Boolean { live.add(k); if (!seen.add(k)) return false; return !firstRun }
      for (d in dl.incoming)
        if (mark("inv:${d.id}")) msgs += "${d.challengerName} seni düelloya davet etti" + if (d.stake > 0) " (bahis ${d.stake} altın)" else ""
      for (d in dl.active)
        // Turnuva dışı maçta ilk tur (turnNo 0) bildirilmez.
        if (d.myTurn && (d.turnNo > 0 || d.tournamentId != null) && mark("turn:${d.id}:${d.turnNo}"))
          msgs += "${if (d.iAmChallenger) d.opponentName else d.challengerName} vurdu: sıra sende"
      for (d in dl.recent)
        if (d.status == "Finished" && mark("end:${d.id}"))
          msgs += when {
            d.winnerId == null -> "Düello berabere bitti"
            // The user's own id is taken by role, challengerId if the user is the challenger and
            // opponentId otherwise, and compared with winnerId.
            d.winnerId == (if (d.iAmChallenger) d.challengerId else d.opponentId) -> "Düelloyu kazandın!"
            else -> "Düelloyu kaybettin"
          }
      // sortedBy places false before true, so this poll's keys end up last and survive takeLast.
      // With 250 keys, 10 of them live, the 10 live keys plus 190 of the rest in set order are
      // kept.
      p.edit().putStringSet("duel_seen", seen.sortedBy { it in live }.takeLast(200).toSet()).apply()
      if (msgs.isNotEmpty()) show(ctx, ID_DUEL, 3, "Düello", msgs.joinToString("\n"))
    } catch (_: Throwable) {
    }

    // Düşük can + potsuz: can %30 altı ve cepte/bantta pot yok → bir kez uyar (can üstünse sıfırla).
    try {
      val me = Net.json.decodeFromString(Brief.serializer(), Net.call("GET", "/api/me"))
      // Uses integer division: 29 of 100 gives 29. A maxHealth of 0 gives 100, so no warning is
      // raised.
      val pct = if (me.maxHealth > 0) me.health * 100 / me.maxHealth else 100
      val potless = me.potsInBelt + me.potsInBag <= 0
      if (pct < 30 && potless) {
        // The flag latches after one warning. The else branch clears it once health reaches 30% or
        // a pot exists, which allows a new warning later.
        if (!p.getBoolean("lowhp", false)) {
          p.edit().putBoolean("lowhp", true).apply()
          show(ctx, ID_LOWHP, 0, "Canın azaldı!", "Canın %$pct ve hiç potun kalmadı. Pot al ya da canı doldur.")
        }
      } else p.edit().putBoolean("lowhp", false).apply()
    } catch (_: Throwable) {
    }
  }
}

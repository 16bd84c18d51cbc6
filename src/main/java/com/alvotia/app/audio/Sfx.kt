/*
 * Plays short game sound cues by name and one looping background track, and keeps four mix
 * settings both in memory and in DataStore. init must run first: it stores the application
 * context, loads each cue into a SoundPool, reads the saved settings on the main thread, then
 * starts the music. track, onPause, onResume and the setters all go through applyMusic, which uses
 * musicOn, paused and currentTrack to decide whether to pause or start the player. Setters change
 * the in-memory value at once and write it to storage in the background.
 */
package com.alvotia.app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import com.alvotia.app.R
import com.alvotia.app.data.dataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Audio layer:
 *   • SFX as short cues loaded from res/raw into a SoundPool and played by name.
 *   • Background music as one looping track from res/raw, switched with
 *     [track] and paused while the app is in the background.
 * Preferences persist to the shared DataStore under sfx_/mus_ keys.
 */
object Sfx {
    // ---- SFX: cues loaded into a SoundPool -------------------------------
    private var pool: SoundPool? = null
    /**
     * Cue name to SoundPool sample id; a cue whose load threw is absent, so play ignores that
     * name.
     */
    private val ids = HashMap<String, Int>()

    // ---- Music: one looping MediaPlayer ----------------------------------
    private var player: MediaPlayer? = null
    /**
     * Zero means no track chosen, so applyMusic keeps the music silent.
     */
    private var currentTrack = 0
    private var paused = false

    private var appContext: Context? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var sfxOn = true
        private set
    var sfxVol = 0.8f
        private set
    var musicOn = true
        private set
    var musicVol = 0.25f
        private set

    private val kSfxOn = booleanPreferencesKey("sfx_on")
    private val kSfxVol = floatPreferencesKey("sfx_vol")
    private val kMusOn = booleanPreferencesKey("mus_on")
    private val kMusVol = floatPreferencesKey("mus_vol")

    // name → raw resource (every key the game fires)
    private val table = mapOf(
        "click" to R.raw.sfx_click, "tab" to R.raw.sfx_tab,
        "equip" to R.raw.sfx_equip, "unequip" to R.raw.sfx_unequip,
        "drop" to R.raw.sfx_drop, "chest" to R.raw.sfx_chest, "rare" to R.raw.sfx_rare,
        "salvage" to R.raw.sfx_salvage, "craft" to R.raw.sfx_craft,
        "coin" to R.raw.sfx_coin, "levelup" to R.raw.sfx_levelup,
        "afk" to R.raw.sfx_afk, "error" to R.raw.sfx_error, "sale" to R.raw.sfx_sale,
        "hit" to R.raw.sfx_hit, "crit" to R.raw.sfx_crit, "miss" to R.raw.sfx_miss,
        "pot" to R.raw.sfx_pot, "win" to R.raw.sfx_win, "lose" to R.raw.sfx_lose,
    )

    /** Build the SFX pool from the raw resources and load the persisted mix.
     *  Later calls do nothing. */
    fun init(ctx: Context) {
        // The appContext check makes init run once; save and applyMusic do nothing until init has
        // run.
        if (appContext != null) return
        appContext = ctx.applicationContext
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // At most four cues sound at once.
        pool = SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attrs).build().also { p ->
            for ((k, res) in table) runCatching { ids[k] = p.load(ctx, res, 1) }
        }
        // Until this read finishes, the default values above are in effect.
        scope.launch {
            val p = ctx.dataStore.data.first()
            sfxOn = p[kSfxOn] ?: true; sfxVol = p[kSfxVol] ?: 0.8f
            musicOn = p[kMusOn] ?: true; musicVol = p[kMusVol] ?: 0.25f
            applyMusic()
        }
    }

    fun play(name: String) {
        if (!sfxOn) return
        val id = ids[name] ?: return
        // Same volume on left and right, priority 1, no loop, normal rate.
        runCatching { pool?.play(id, sfxVol, sfxVol, 1, 0, 1f) }
    }

    /** Switch the looped background track. */
    fun track(res: Int) {
        // The same track keeps playing, but if the player is null (for example, creation failed),
        // the track is recreated.
        if (res == currentTrack && player != null) return
        currentTrack = res
        runCatching { player?.release() }
        player = null
        applyMusic()
    }

    private fun applyMusic() {
        val ctx = appContext ?: return
        // Pausing instead of releasing lets a later start continue from the same position.
        if (!musicOn || paused || currentTrack == 0) { runCatching { player?.pause() }; return }
        if (player == null) {
            // If creation fails, player stays null and the next applyMusic tries again.
            player = runCatching {
                MediaPlayer.create(ctx, currentTrack)?.apply { isLooping = true }
            }.getOrNull()
        }
        player?.setVolume(musicVol, musicVol)
        runCatching { if (player?.isPlaying != true) player?.start() }
    }

    fun onPause() { paused = true; runCatching { player?.pause() } }
    fun onResume() { paused = false; applyMusic() }

    // ---- preference setters -----------------------------------------------
    private fun save(block: (MutablePreferences) -> Unit) {
        val ctx = appContext ?: return
        // The edit runs in the background, so a fast change could be followed by the app closing
        // before the new value is stored.
        scope.launch { ctx.dataStore.edit { block(it) } }
    }
    fun setSfx(on: Boolean) { sfxOn = on; save { it[kSfxOn] = on } }
    /**
     * The click lets the user hear the new level, for example 1.4 becomes 1.0.
     */
    fun setSfxVol(v: Float) { sfxVol = v.coerceIn(0f, 1f); save { it[kSfxVol] = sfxVol }; play("click") }
    fun setMusic(on: Boolean) { musicOn = on; save { it[kMusOn] = on }; applyMusic() }
    fun setMusicVol(v: Float) {
        musicVol = v.coerceIn(0f, 1f); save { it[kMusVol] = musicVol }; applyMusic()
    }
}

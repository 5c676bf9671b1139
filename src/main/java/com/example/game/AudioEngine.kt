/*
 * Plays looping background music through one MediaPlayer and short sound effects synthesized by a
 * single ToneGenerator on the music stream. init has to run first, because it creates the music
 * player; if the bundled track can't be loaded, it falls back to the default ringtone.
 * setMusicEnabled then starts or pauses that player. Each effect method first checks the sound
 * flag and then plays a fixed tone for a fixed number of milliseconds. release frees both players.
 */
package com.example.game

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.util.Log
import com.example.R

class AudioEngine(private val context: Context) {

    private var bgmPlayer: MediaPlayer? = null
    /**
     * Read at the top of every effect method, so turning it off stops new tones but not one
     * already sounding.
     */
    private var isSoundEnabled = true
    private var isMusicEnabled = true

    // Sound effects are synthesized with ToneGenerator
    private val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)

    // Resource IDs for the sound effect assets
    private val clickRes = R.raw.click
    private val rollRes = R.raw.roll
    private val moveRes = R.raw.move
    private val captureRes = R.raw.capture
    private val winRes = R.raw.win

    fun init() {
        Log.d("AudioEngine", "Audio engine initialized. Preloading assets...")
        try {
            // Create a default background music player
            bgmPlayer = MediaPlayer.create(context, R.raw.bgm)
            // MediaPlayer.create returns null instead of throwing when it cannot prepare the
            // source, so this null check is what triggers the ringtone fallback.
            if (bgmPlayer == null) {
                // Fall back to the default ringtone if the resource can't be loaded
                val defaultMusic = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                bgmPlayer = MediaPlayer.create(context, defaultMusic)
            }
            // If both creates returned null, nothing is set here and later start and pause calls
            // are skipped by the safe calls.
            bgmPlayer?.isLooping = true
        } catch (e: Exception) {
            // Errors are only logged, so the engine keeps working without music.
            Log.e("AudioEngine", "Failed to load BGM", e)
        }
    }

    fun setSoundEnabled(enabled: Boolean) {
        isSoundEnabled = enabled
    }

    /**
     * Before init or after release, bgmPlayer is null, so only the flag changes.
     */
    fun setMusicEnabled(enabled: Boolean) {
        isMusicEnabled = enabled
        if (enabled) {
            bgmPlayer?.start()
        } else {
            bgmPlayer?.pause()
        }
    }

    /**
     * Sound effects generated with ToneGenerator.
     */
    fun playClick() {
        if (!isSoundEnabled) return
        // Durations are in milliseconds; they range from 100 for clicks to 1000 for victory.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100)
    }

    fun playDiceRoll() {
        if (!isSoundEnabled) return
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE, 150)
    }

    fun playTokenMove() {
        if (!isSoundEnabled) return
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 100)
    }

    fun playTokenRelease() {
        if (!isSoundEnabled) return
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100)
    }

    fun playTokenCapture() {
        if (!isSoundEnabled) return
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 300)
    }

    fun playSafeCell() {
        if (!isSoundEnabled) return
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK, 200)
    }

    fun playHomeEntry() {
        if (!isSoundEnabled) return
        toneGenerator.startTone(ToneGenerator.TONE_SUP_CONFIRM, 400)
    }

    fun playVictory() {
        if (!isSoundEnabled) return
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 1000)
    }

    fun playAppOpen() {
        if (!isSoundEnabled) return
        toneGenerator.startTone(ToneGenerator.TONE_PROP_PROMPT, 200)
    }

    fun release() {
        bgmPlayer?.release()
        // Clearing the reference turns later setMusicEnabled calls into no-ops instead of touching
        // a released player.
        bgmPlayer = null
        toneGenerator.release()
    }
}

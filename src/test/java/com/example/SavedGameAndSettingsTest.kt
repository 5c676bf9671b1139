/*
 * Covers persistence and settings end to end: the game saved on every change and resumed after a
 * restart, a broken save being dropped, the pause menu's Resume, Restart and Exit, and the sound
 * and music toggles kept in the stats. ShadowToneGenerator records the tones played and
 * ShadowMediaPlayer exposes the music player's state, so sound can be checked without audio.
 * restartApp closes the scenario and launches again, so the prefs and database written earlier in
 * the same test are still there.
 */
package com.example

import android.media.MediaPlayer
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.example.game.GameState
import com.example.game.PlayerColor
import com.example.game.Token
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SavedGameAndSettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    /**
     * The first two PlayerColor entries with ids 0..3 at Token's default position, and GREEN as
     * computer; savedGameResumesWithTheComputerPlayer and pauseMenuResumesRestartsAndExits compare
     * the running state with it after resuming or restarting.
     */
    private val freshTwoPlayerGame = GameState(
        tokens = PlayerColor.entries.take(2).flatMap { color -> (0..3).map { Token(it, color) } },
        aiPlayers = setOf(PlayerColor.GREEN)
    )

    /** Lets MediaPlayer.create load R.raw.bgm, and returns the last player made. */
    private fun music(): () -> MediaPlayer {
        // The shadow can only prepare a data source that has registered media info; this registers
        // a 60_000 ms track with no preparation delay for the resource URI.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://com.example/${R.raw.bgm}"),
            ShadowMediaPlayer.MediaInfo(60_000, 0)
        )
        var player: MediaPlayer? = null
        // The listener records every player created; the returned lambda reads it when called, so
        // call it only after launch, and the !! fails the test if no player was made.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        return { player!! }
    }

    private fun restartApp() {
        driver.scenario.close()
        driver.launch()
    }

    @Test
    fun savedGameResumesWithTheComputerPlayer() {
        driver.launch()
        driver.tap("Play vs Computer")
        // Starting a game writes it to prefs at once, so the save equals the current state before
        // any move.
        assertEquals(driver.state, driver.savedGame())
        driver.tap("⏸️")
        driver.tap("Exit")
        restartApp()
        driver.tap("Resume Game")
        assertEquals(freshTwoPlayerGame, driver.state)
        driver.rollDice()
        assertTrue(driver.state.hasRolled)
        assertEquals(driver.state, driver.savedGame())
        driver.tap("⏸️")
        driver.tap("Restart")
        // Gives delayed work after Restart five seconds of main-looper time before comparing with
        // a fresh game.
        driver.advance(5000)
        assertEquals(freshTwoPlayerGame, driver.state)
    }

    @Test
    fun saveThatFailsToLoadIsDropped() {
        // The string is not valid JSON, yet Resume still shows because a save exists; tapping it
        // must drop the save and leave no Resume button after exit.
        driver.saveGame("{broken")
        driver.launch()
        driver.tap("Resume Game")
        assertNull(driver.savedGame())
        driver.tap("⏸️")
        driver.tap("Exit")
        driver.waitFor("Play vs Computer")
        compose.onAllNodesWithText("Resume Game").assertCountEquals(0)
    }

    @Test
    fun pauseMenuResumesRestartsAndExits() {
        driver.launch()
        driver.tap("Play vs Computer")
        driver.tap("⏸️")
        compose.onNodeWithText("Board Paused").assertIsDisplayed()
        driver.tap("Resume")
        compose.onAllNodesWithText("Board Paused").assertCountEquals(0)
        driver.rollDice()
        assertNotEquals(freshTwoPlayerGame, driver.state)
        driver.tap("⏸️")
        driver.tap("Restart")
        driver.advance(5000)
        assertEquals(freshTwoPlayerGame, driver.state)
        compose.onNodeWithText("RED's Turn").assertIsDisplayed()
        driver.tap("⏸️")
        driver.tap("Exit")
        driver.waitFor("Resume Game")
    }

    @Test
    fun soundSettingSilencesTonesAndIsKeptOnRestart() {
        driver.launch()
        driver.tap("Sound: On")
        driver.waitFor("Sound: Off")
        assertFalse(driver.stats().soundEnabled)
        restartApp()
        driver.waitFor("Sound: Off")
        driver.settle()
        // settle lets the restored sound setting arrive first; the tone count is then taken as a
        // baseline: starting a game with sound off adds none, and with sound on adds exactly one.
        val tones = ShadowToneGenerator.getPlayedTones().size
        driver.tap("4 Players Local")
        assertEquals(tones, ShadowToneGenerator.getPlayedTones().size)
        driver.tap("⏸️")
        driver.tap("Exit")
        driver.tap("Sound: Off")
        driver.waitFor("Sound: On")
        driver.settle()
        driver.tap("4 Players Local")
        assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun musicSettingPausesAndStartsTheLoopAndIsKeptOnRestart() {
        val player = music()
        driver.launch()
        // Music starts on launch and loops; the toggle pauses it and the stored setting keeps it
        // paused after a restart.
        compose.waitUntil(10_000) { player().isPlaying }
        assertTrue(player().isLooping)
        driver.tap("Music: On")
        driver.waitFor("Music: Off")
        compose.waitUntil(10_000) { !player().isPlaying }
        assertFalse(driver.stats().musicEnabled)
        restartApp()
        driver.waitFor("Music: Off")
        driver.settle()
        assertFalse(player().isPlaying)
        driver.tap("Music: Off")
        driver.waitFor("Music: On")
        compose.waitUntil(10_000) { player().isPlaying }
    }

    @Test
    fun closingTheAppReleasesTheMusicPlayer() {
        val player = music()
        driver.launch()
        // The shadow is taken while the player exists; after close its END state shows release was
        // called.
        val shadow = org.robolectric.Shadows.shadowOf(player())
        driver.scenario.close()
        assertEquals(ShadowMediaPlayer.State.END, shadow.state)
    }
}

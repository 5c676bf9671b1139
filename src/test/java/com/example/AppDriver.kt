/*
 * Wraps a ComposeTestRule with helpers that launch MainActivity, find and tap nodes by text,
 * advance Robolectric's main looper, and read the ViewModel's engine state, the SharedPreferences
 * save and the Room stats. Call launch first, because scenario, viewModel and state all depend on
 * it. Saves must be written before launch for the app to see them at start. Tests then alternate
 * taps with advance or waitFor so that delayed engine work has run before they assert.
 */
package com.example

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.GameStats
import com.example.game.GameState
import com.example.ui.LudoViewModel
import com.google.gson.Gson
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Drives the real app under Robolectric as a player does: launches MainActivity, taps, waits. */
class AppDriver(private val compose: ComposeTestRule) {
    val app: LudoApplication get() = ApplicationProvider.getApplicationContext()
    /**
     * The file name and the "saved_game" key must match what the app uses, or saveGame and
     * savedGame would touch a different store.
     */
    private val prefs get() = app.getSharedPreferences("ludo_prefs", Context.MODE_PRIVATE)
    lateinit var scenario: ActivityScenario<MainActivity>
        private set

    /** Starts the app and waits past the splash for the home screen. */
    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Play vs Computer")
    }

    /**
     * Polls for up to 10 seconds until at least one node shows exactly this text; waitUntil throws
     * on timeout, which fails the test.
     */
    fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Gives Room's background queries time to reach the app, for checks that something did not happen. */
    fun settle() = repeat(5) {
        Thread.sleep(50)
        compose.waitForIdle()
    }

    fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    /** Runs what the main looper has due within [millis]: the engine's and the computer's pauses. */
    fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        compose.waitForIdle()
    }

    val viewModel: LudoViewModel
        get() {
            lateinit var found: LudoViewModel
            // onActivity runs the block on the main thread before returning, so found is set by
            // the next line, and ViewModelProvider hands back the activity's existing ViewModel
            // rather than a new one.
            scenario.onActivity { found = ViewModelProvider(it)[LudoViewModel::class.java] }
            return found
        }

    val state: GameState get() = viewModel.engineState.value

    /** The board's tokens in the order of state.tokens: the clickables between pause and dice. */
    fun tokenNodes(): List<SemanticsNodeInteraction> {
        val clickables = compose.onAllNodes(hasClickAction())
        // Index 0 is the pause button and the last node is the dice, so 1 until size - 1 skips
        // both; with 8 tokens there are 10 clickables and indices 1..8 are kept. This relies on
        // nothing else on screen being clickable.
        return (1 until clickables.fetchSemanticsNodes().size - 1).map { clickables[it] }
    }

    fun rollDice() {
        compose.onAllNodes(hasClickAction()).onLast().performClick()
        compose.waitForIdle()
    }

    /** Plays the human turns (first movable token) and lets the computer play, until [done]. */
    fun playUntil(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            val s = state
            // Acts only on a human turn with no move animating; computer turns and running moves
            // are left to the advance below.
            if (!s.aiPlayers.contains(s.currentTurn) && !s.isMoving) {
                if (!s.hasRolled) {
                    rollDice()
                } else if (s.validMoves.isNotEmpty()) {
                    // The first valid move's token id is turned into a node index through its
                    // place in state.tokens, which matches the node order.
                    tokenNodes()[s.tokens.indexOfFirst { it.color == s.currentTurn && it.id == s.validMoves.first() }].performClick()
                }
            }
            // 500 rounds of 300 ms give about 150 seconds of looper time before the test fails.
            advance(300)
        }
        fail("the game did not get there")
    }

    fun saveGame(state: GameState) = saveGame(Gson().toJson(state))

    fun saveGame(json: String) = prefs.edit().putString("saved_game", json).commit()

    fun savedGame(): GameState? = prefs.getString("saved_game", null)?.let { Gson().fromJson(it, GameState::class.java) }

    /**
     * first() suspends until the flow emits; the !! fails the test if that first value is null.
     */
    fun stats(): GameStats = runBlocking { app.statsRepository.statsFlow.first()!! }
}

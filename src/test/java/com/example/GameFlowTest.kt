/*
 * Plays whole game flows on the real app through AppDriver: starting each mode, rolling and token
 * highlighting, step-by-step movement, the computer's turn, and win bookkeeping. Most tests save a
 * hand-built GameState and resume it so positions are known in advance. The dice stays random, so
 * each assertion is written to hold for any roll. A position of -1 is in base and 999 is finished.
 */
package com.example

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.game.GameState
import com.example.game.PlayerColor
import com.example.game.PlayerColor.GREEN
import com.example.game.PlayerColor.RED
import com.example.game.Token
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)

    /**
     * Ids come from the argument order: tokens(RED, 10, 20) gives RED 0 at 10 and RED 1 at 20.
     */
    private fun tokens(color: PlayerColor, vararg positions: Int) =
        positions.mapIndexed { id, position -> Token(id, color, position) }

    private fun positions(color: PlayerColor) = driver.state.tokens.filter { it.color == color }.map { it.position }

    /** Launches the app with [saved] as the saved game and resumes it. */
    private fun resume(saved: GameState) {
        driver.saveGame(saved)
        driver.launch()
        driver.tap("Resume Game")
    }

    @Test
    fun twoPlayerGameIsRedAgainstTheComputerGreen() {
        driver.launch()
        driver.tap("Play vs Computer")
        compose.onNodeWithText("RED's Turn").assertIsDisplayed()
        assertEquals(8, driver.tokenNodes().size)
        assertEquals(listOf(-1, -1, -1, -1), positions(RED))
        assertEquals(listOf(-1, -1, -1, -1), positions(GREEN))
        assertEquals(setOf(GREEN), driver.state.aiPlayers)
    }

    @Test
    fun fourPlayerLocalGameHasSixteenTokensAndNoComputer() {
        driver.launch()
        driver.tap("4 Players Local")
        compose.onNodeWithText("RED's Turn").assertIsDisplayed()
        assertEquals(16, driver.tokenNodes().size)
        assertEquals(emptySet<PlayerColor>(), driver.state.aiPlayers)
    }

    @Test
    fun rollingHighlightsOnlyTheTokensThatCanMove() {
        // With RED at 10 and 20 and two finished, any roll from 1 to 6 keeps both track tokens on
        // the loop, so exactly the first two nodes are enabled.
        resume(GameState(tokens = tokens(RED, 10, 20, 999, 999) + tokens(GREEN, -1, -1, -1, -1)))
        driver.rollDice()
        assertTrue(driver.state.diceValue in 1..6)
        compose.onNodeWithText("Select Token").assertIsDisplayed()
        val nodes = driver.tokenNodes()
        nodes.take(2).forEach { it.assertIsEnabled() }
        nodes.drop(2).forEach { it.assertIsNotEnabled() }
        // Node 4 is GREEN's first token, disabled on RED's turn; clicking it and waiting must
        // leave RED's positions unchanged.
        nodes[4].performClick()
        driver.advance(2000)
        assertEquals(listOf(10, 20, 999, 999), positions(RED))
    }

    @Test
    fun tappedTokenWalksTheTrackCellByCell() {
        resume(GameState(tokens = tokens(RED, 10, 20, 999, 999) + tokens(GREEN, -1, -1, -1, -1)))
        driver.rollDice()
        val dice = driver.state.diceValue!!
        driver.tokenNodes()[1].performClick()
        // Each step takes 150 ms, so after one step the token is one cell ahead, at 21, whatever
        // the dice.
        driver.advance(150)
        assertEquals(21, positions(RED)[1])
        // The remaining steps finish the move; a six keeps the turn with RED, and any other value
        // passes it to GREEN.
        driver.advance(150L * dice)
        assertEquals(listOf(10, 20 + dice, 999, 999), positions(RED))
        assertEquals(if (dice == 6) RED else GREEN, driver.state.currentTurn)
    }

    @Test
    fun computerPlaysGreensTurnByItself() {
        driver.launch()
        driver.tap("Play vs Computer")
        var greenPlayed = false
        // greenPlayed stays true once GREEN's turn is seen, so the loop ends only when play has
        // come back to RED, showing the computer finished its turn without any taps.
        driver.playUntil {
            if (driver.state.currentTurn == GREEN) greenPlayed = true
            greenPlayed && driver.state.currentTurn == RED
        }
        compose.onNodeWithText("RED's Turn").assertIsDisplayed()
    }

    @Test
    fun humanWinIsRecordedAndTheSaveCleared() {
        // RED's only token still in play is at 104 and the rest are finished, so playUntil rolls
        // until it gets home and RED wins.
        resume(GameState(tokens = tokens(RED, 104, 999, 999, 999) + tokens(GREEN, -1, -1, -1, -1), aiPlayers = setOf(GREEN)))
        driver.playUntil { driver.state.winner != null }
        // The save is cleared once the stats are written.
        compose.waitUntil(10_000) { driver.savedGame() == null }
        assertEquals(1, driver.stats().totalGames)
        // Default 100 coins plus 50 for a win gives 150.
        assertEquals(150, driver.stats().coins)
        assertEquals(1, driver.stats().wins)
        // Finish returns to the home screen, which must show the updated stats and no Resume
        // button because the save is gone.
        driver.tap("RED WINS! - Finish")
        driver.waitFor("Coins: 150")
        compose.onNodeWithText("Wins: 1   Losses: 0   Games: 1").assertIsDisplayed()
        compose.onAllNodesWithText("Resume Game").assertCountEquals(0)
    }

    @Test
    fun computerWinGivesTenCoinsAndALoss() {
        // A computer win: the default 100 coins plus 10 gives 110, and the human is counted one
        // loss.
        resume(GameState(tokens = tokens(RED, -1, -1, -1, -1) + tokens(GREEN, 204, 999, 999, 999), currentTurn = GREEN, aiPlayers = setOf(GREEN)))
        driver.playUntil { driver.state.winner != null }
        driver.tap("GREEN WINS! - Finish")
        driver.waitFor("Coins: 110")
        compose.onNodeWithText("Wins: 0   Losses: 1   Games: 1").assertIsDisplayed()
    }
}

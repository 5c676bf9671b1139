/*
 * Unit-tests LudoEngine's rules directly, without the UI: leaving base, captures and safe cells,
 * bonus turns and turn order, the home stretch and winning, automatic moves after a roll, and the
 * computer's pick. Each test builds a state by hand through setState, usually with a dice value
 * already rolled, then calls moveToken, rollDice or playAITurnIfNeeded and reads state.value.
 * runTest provides virtual time, so the engine's pauses are stepped with runCurrent and
 * advanceTimeBy instead of waited out.
 */
package com.example.game

import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LudoEngineTest {

    private fun tokens(color: PlayerColor, vararg positions: Int) =
        positions.mapIndexed { id, position -> Token(id, color, position) }

    /** An engine whose state has [tokens], with [dice] already rolled by [turn]. */
    private fun rolled(tokens: List<Token>, dice: Int, turn: PlayerColor = PlayerColor.RED, players: Int = 2, ai: Int = 0) =
        LudoEngine(players, ai).apply {
            setState(state.value.copy(tokens = tokens, currentTurn = turn, diceValue = dice, hasRolled = true))
        }

    /**
     * Looks up by both color and id, because ids 0..3 repeat for every color.
     */
    private fun LudoEngine.position(color: PlayerColor, id: Int) = state.value.tokens.first { it.color == color && it.id == id }.position

    @Test
    fun tokenLeavesBaseOnlyOnSixOntoItsStartCell() = runTest {
        // A five leaves RED's base token at -1; a six moves GREEN's token out to cell 13.
        val five = rolled(tokens(PlayerColor.RED, -1, -1, -1, -1) + tokens(PlayerColor.GREEN, -1, -1, -1, -1), 5)
        five.moveToken(Token(0, PlayerColor.RED, -1))
        assertEquals(-1, five.position(PlayerColor.RED, 0))

        val six = rolled(tokens(PlayerColor.RED, -1, -1, -1, -1) + tokens(PlayerColor.GREEN, -1, -1, -1, -1), 6, PlayerColor.GREEN)
        six.moveToken(Token(2, PlayerColor.GREEN, -1))
        assertEquals(13, six.position(PlayerColor.GREEN, 2))
    }

    @Test
    fun captureSendsOpponentHomeOnlyOffSafeCellsAndGivesAnotherTurn() = runTest {
        // RED moves 5 + 5 onto GREEN at 10, sending GREEN to -1, and keeps the turn even though
        // the roll was a 5.
        val plain = rolled(tokens(PlayerColor.RED, 5) + tokens(PlayerColor.GREEN, 10), 5)
        plain.moveToken(Token(0, PlayerColor.RED, 5))
        assertEquals(10, plain.position(PlayerColor.RED, 0))
        assertEquals(-1, plain.position(PlayerColor.GREEN, 0))
        assertEquals(PlayerColor.RED, plain.state.value.currentTurn)

        for (safe in listOf(0, 8, 13, 21, 26, 34, 39, 47)) {
            // One cell behind the safe cell on the 52-cell loop, so a roll of 1 lands on it; safe
            // 0 gives from 51.
            val from = (safe + 51) % 52
            val engine = rolled(tokens(PlayerColor.YELLOW, from) + tokens(PlayerColor.BLUE, safe), 1, PlayerColor.YELLOW, players = 4)
            engine.moveToken(Token(0, PlayerColor.YELLOW, from))
            assertEquals(safe, engine.position(PlayerColor.YELLOW, 0))
            assertEquals("safe cell $safe", safe, engine.position(PlayerColor.BLUE, 0))
            // No capture happens on a safe cell, so there is no extra turn and play passes to
            // BLUE.
            assertEquals(PlayerColor.BLUE, engine.state.value.currentTurn)
        }
    }

    @Test
    fun bonusTurnOnlyOnSixAndTurnSkipsColorsWithoutTokens() = runTest {
        // GREEN moves 20 + 3 = 23.
        val three = rolled(tokens(PlayerColor.GREEN, 20) + tokens(PlayerColor.RED, -1), 3, PlayerColor.GREEN)
        three.moveToken(Token(0, PlayerColor.GREEN, 20))
        assertEquals(23, three.position(PlayerColor.GREEN, 0))
        // Two players: YELLOW and BLUE have no tokens, so GREEN hands over to RED.
        assertEquals(PlayerColor.RED, three.state.value.currentTurn)

        // 20 + 6 = 26; a six gives the same player another turn and clears hasRolled so they roll
        // again.
        val six = rolled(tokens(PlayerColor.GREEN, 20) + tokens(PlayerColor.RED, -1), 6, PlayerColor.GREEN)
        six.moveToken(Token(0, PlayerColor.GREEN, 20))
        assertEquals(26, six.position(PlayerColor.GREEN, 0))
        assertEquals(PlayerColor.GREEN, six.state.value.currentTurn)
        assertEquals(false, six.state.value.hasRolled)
    }

    @Test
    fun homeStretchNeedsTheExactCountAndTheLastTokenHomeWins() = runTest {
        // 48 + 5 lands at 102, not 53, so moves past that point use separate home-stretch position
        // values.
        val entering = rolled(tokens(PlayerColor.RED, 48), 5)
        entering.moveToken(Token(0, PlayerColor.RED, 48))
        assertEquals(102, entering.position(PlayerColor.RED, 0))

        // From 102 a 4 overshoots, so the token stays put and no winner is set.
        val overshoot = rolled(tokens(PlayerColor.RED, 102, 999, 999, 999), 4)
        overshoot.moveToken(Token(0, PlayerColor.RED, 102))
        assertEquals(102, overshoot.position(PlayerColor.RED, 0))
        assertNull(overshoot.state.value.winner)

        // BLUE's last token goes 402 + 3 to 999, finished, which makes BLUE the winner with its
        // message.
        val exact = rolled(tokens(PlayerColor.BLUE, 402, 999, 999, 999) + tokens(PlayerColor.RED, 10), 3, PlayerColor.BLUE, players = 4)
        exact.moveToken(Token(0, PlayerColor.BLUE, 402))
        assertEquals(999, exact.position(PlayerColor.BLUE, 0))
        assertEquals(PlayerColor.BLUE, exact.state.value.winner)
        assertEquals("BLUE wins!", exact.state.value.message)
    }

    @Test
    fun rollPassesTheTurnAfterThePauseWhenNoTokenCanMove() = runTest {
        // The roll is random; on a six every base token can move, so the loop tries again, and the
        // first roll that is not a six runs the checks below.
        repeat(200) {
            val engine = LudoEngine(2, 0)
            val roll = launch { engine.rollDice() }
            // runCurrent runs the roll up to its pause, so the dice value is visible while the
            // coroutine is still waiting.
            runCurrent()
            val dice = engine.state.value.diceValue!!
            assertTrue(dice in 1..6)
            if (dice == 6) {
                // Every token in base can leave on a six, so the player picks one.
                assertEquals(listOf(0, 1, 2, 3), engine.state.value.validMoves)
                roll.join()
                return@repeat
            }
            assertEquals(emptyList<Int>(), engine.state.value.validMoves)
            // At 999 ms the turn is still RED's and by 1001 ms it is GREEN's, so the pause ends
            // within that window.
            advanceTimeBy(999)
            assertEquals(PlayerColor.RED, engine.state.value.currentTurn)
            advanceTimeBy(2)
            assertEquals(PlayerColor.GREEN, engine.state.value.currentTurn)
            assertEquals(false, engine.state.value.hasRolled)
            return@runTest
        }
    }

    @Test
    fun rollMovesTheOnlyMovableTokenByItself() = runTest {
        val engine = LudoEngine(2, 0)
        // RED's only token on the track is at 10, so rollDice moves it by itself and the dice
        // value comes out as the new position minus 10.
        engine.setState(engine.state.value.copy(tokens = tokens(PlayerColor.RED, 10, 999, 999, 999) + tokens(PlayerColor.GREEN, -1)))
        engine.rollDice()
        val dice = engine.state.value.tokens.first().position - 10
        assertTrue(dice in 1..6)
        assertEquals(if (dice == 6) PlayerColor.RED else PlayerColor.GREEN, engine.state.value.currentTurn)
    }

    @Test
    fun computerOnlyPicksATokenThatCanMove() = runTest {
        repeat(20) {
            // Only GREEN's token 2 at 20 can move on a 3, since base tokens need a six; the check
            // is repeated in case the pick is random.
            val engine = rolled(tokens(PlayerColor.RED, -1) + tokens(PlayerColor.GREEN, -1, -1, 20, -1), 3, PlayerColor.GREEN, ai = 1)
            engine.playAITurnIfNeeded()
            assertEquals(listOf(-1, -1, 23, -1), engine.state.value.tokens.filter { it.color == PlayerColor.GREEN }.map { it.position })
        }
    }
}

package com.example.game

import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Core Ludo board game engine with step-by-step token animation.
 */
class LudoEngine(
    playersCount: Int,
    aiCount: Int,
    private val audioEngine: AudioEngine? = null
) {
    private val _state = MutableStateFlow(GameState())
    val state: StateFlow<GameState> = _state.asStateFlow()

    // Safe cells on the path (8 safe path cells on a 52-track board):
    // 0 (Start Red)
    // 8 (Safe node for Green, Red, Blue, Yellow)
    // 13 (Start Green)
    // 21 (Safe node for Green, Red, Blue, Yellow)
    // 26 (Start Blue)
    // 34 (Safe node for Green, Red, Blue, Yellow)
    // 39 (Start Yellow)
    // 47 (Safe node for Green, Red, Blue, Yellow)
    private val safeZones = setOf(0, 8, 13, 21, 26, 34, 39, 47)

    init {
        // Initialize players and tokens
        val allColors = PlayerColor.entries
        // Active colors are the first playersCount entries in enum order; AI players are the last
        // aiCount of those, or all of them when aiCount is larger.
        val activeColors = allColors.take(playersCount)
        
        // Decide which players are AI (e.g. last `aiCount` players are AI)
        val computedAiPlayers = activeColors.takeLast(aiCount).toSet()

        val initialTokens = mutableListOf<Token>()
        for (color in activeColors) {
            for (i in 0 until 4) {
                initialTokens.add(Token(id = i, color = color))
            }
        }

        _state.value = GameState(
            tokens = initialTokens,
            aiPlayers = computedAiPlayers
        )
    }

    /**
     * Allows updating the core game state dynamically from custom view models.
     */
    fun setState(newState: GameState) {
        // Replaces the whole state with no checks, including a move in progress.
        _state.value = newState
    }

    /**
     * Rolls the dice for the current player.
     */
    suspend fun rollDice() {
        if (_state.value.hasRolled || _state.value.winner != null || _state.value.isMoving) return

        // Upper bound is exclusive, so the roll is 1 to 6.
        val rolledValue = Random.nextInt(1, 7)

        val currentTokens = _state.value.tokens
        val playerTokens = currentTokens.filter { it.color == _state.value.currentTurn }
        val movableTokens = playerTokens.filter { canMove(it, rolledValue) }.map { it.id }

        _state.update { current ->
            current.copy(
                diceValue = rolledValue,
                hasRolled = true,
                message = "${current.currentTurn} rolled a $rolledValue. Select a token to move.",
                validMoves = movableTokens
            )
        }

        audioEngine?.playDiceRoll()

        // If no movable tokens, skip turn automatically after delay
        checkAutoMoveOrNextTurn()
    }

    // Auto skip or single-token auto move logic
    private suspend fun checkAutoMoveOrNextTurn() {
        val currentState = _state.value
        val color = currentState.currentTurn
        val dice = currentState.diceValue ?: return

        val playerTokens = currentState.tokens.filter { it.color == color }
        val validTokens = playerTokens.filter { canMove(it, dice) }

        // With two or more valid tokens nothing happens here and the player must pick one.
        if (validTokens.isEmpty()) {
            // No valid moves, skip turn automatically
            delay(1000L)
            nextTurn()
        } else if (validTokens.size == 1) {
            // Automatically move the only valid token
            delay(500L)
            // moveToken checks the state again, so a change during the delay can cancel this move.
            moveToken(validTokens.first())
        }
    }

    /**
     * Moves a token along its trajectory with step-by-step animation.
     */
    suspend fun moveToken(token: Token) {
        val startState = _state.value
        // Requires a roll by this token's color and no move in progress; the isMoving lock set
        // below also blocks rollDice until the final update.
        if (!_state.value.hasRolled || _state.value.currentTurn != token.color || _state.value.isMoving) return
        val diceValue = _state.value.diceValue ?: return

        if (!canMove(token, diceValue)) return

        // Set animation lock
        _state.update { it.copy(isMoving = true, validMoves = emptyList()) }

        val targetPos = calculateNewPosition(token, diceValue)
        val path = calculatePath(token, diceValue)

        // Animate step by step
        var currentToken = token
        for (pos in path) {
            delay(150) // Animation delay
            // Update local tracker & trigger tick sound
            audioEngine?.playTokenMove()
            
            currentToken = currentToken.copy(position = pos)
            // Tokens are rebuilt from the latest state on each step, so other changes made during
            // the delays are kept.
            val updatedTokens = _state.value.tokens.map {
                // Ids 0 to 3 repeat for every color, so a token is matched by id and color
                // together.
                if (it.id == token.id && it.color == token.color) currentToken else it
            }
            _state.update { it.copy(tokens = updatedTokens) }
        }

        // Resolve Captures & End Positions
        val existingTokens = _state.value.tokens
        var captured = false
        val updatedAfterCaptureTokens = existingTokens.map { tk ->
            if (tk.color != token.color && tk.position == targetPos && !safeZones.contains(targetPos) && targetPos < 100) {
                captured = true
                tk.copy(position = -1) // Return to starting base
            } else {
                tk
            }
        }.toMutableList()

        // Play sound effect for key actions
        if (token.position == -1 && targetPos != -1) {
            audioEngine?.playTokenRelease()
        } else if (captured) {
            audioEngine?.playTokenCapture()
        } else if (targetPos == 999) {
            audioEngine?.playHomeEntry()
        } else if (safeZones.contains(targetPos)) {
            audioEngine?.playSafeCell()
        }

        // Check Winning condition
        val playerColoredTokens = updatedAfterCaptureTokens.filter { it.color == token.color }
        // Taken from the state read before the animation, so a winner already set is kept unless
        // this move makes a new one.
        var winner = startState.winner
        if (playerColoredTokens.all { it.position == 999 }) {
            winner = token.color
            audioEngine?.playVictory()
        }

        // Next Turn decisions: if 6 or captured opponent, bonus turn!
        val gotBonusTurn = (diceValue == 6) || captured
        var nextTurnColor = if (gotBonusTurn) {
            startState.currentTurn
        } else {
            startState.currentTurn.next()
        }

        // Skip colors that have no tokens on the board
        val activePlayers = updatedAfterCaptureTokens.map { it.color }.distinct()
        // Colors with no tokens are skipped; the emptiness check stops the loop when no tokens
        // exist.
        while (!activePlayers.contains(nextTurnColor) && activePlayers.isNotEmpty()) {
            nextTurnColor = nextTurnColor.next()
        }

        _state.update { current ->
            current.copy(
                tokens = updatedAfterCaptureTokens,
                currentTurn = nextTurnColor,
                diceValue = null,
                hasRolled = false,
                isMoving = false,
                winner = winner,
                validMoves = emptyList(),
                message = if (winner != null) "$winner wins!" else "$nextTurnColor's turn"
            )
        }
    }

    // Helper to compute all interim coordinates step-by-step
    private fun calculatePath(token: Token, diceValue: Int): List<Int> {
        if (token.position == -1 && diceValue == 6) return listOf(getStartPosition(token.color))
        if (token.position == -1) return emptyList()

        val path = mutableListOf<Int>()
        var currentAnimationPos = token.position
        
        val endPos = getEndPosition(token.color)
        val homeStretchBase = getHomeStretchBase(token.color)
        
        if (token.position in 0..51) {
            // Distance wraps past cell 51: GREEN at 40 with end 11 is 52 - 40 + 11 = 23 steps
            // away.
            val distToEnd = if (endPos >= token.position) endPos - token.position else (52 - token.position + endPos)
            if (diceValue > distToEnd) {
                // Passing the end position and entering home stretch
                // Go to endPos
                for (i in 1..distToEnd) {
                    currentAnimationPos = (currentAnimationPos + 1) % 52
                    path.add(currentAnimationPos)
                }
                // Then home stretch
                val homeStepsRemaining = diceValue - distToEnd
                for (i in 1..homeStepsRemaining) {
                    // Step 6 of the stretch maps to 999 here, matching calculateNewPosition, so
                    // the last animated cell equals targetPos.
                    if (i == 6) {
                        path.add(999) // Finished
                    } else {
                        path.add(homeStretchBase + i - 1)
                    }
                }
            } else {
                // Normal path track
                for (i in 1..diceValue) {
                    currentAnimationPos = (currentAnimationPos + 1) % 52
                    path.add(currentAnimationPos)
                }
            }
        } else if (token.position >= 100 && token.position != 999) {
            // Home stretch
            for (i in 1..diceValue) {
                val nextPos = token.position + i
                // The cell that would be base + 5 is shown as 999, since canMove already rejected
                // overshooting rolls.
                if (nextPos == homeStretchBase + 5) {
                    path.add(999) // Finish
                } else {
                    path.add(nextPos)
                }
            }
        }
        
        return path
    }

    // Helper to check whether a token can move by dice
    private fun canMove(token: Token, dice: Int): Boolean {
        if (token.position == 999) return false // Already finished
        if (token.position == -1) {
            return dice == 6 // Can enter board only on 6
        }
        
        // Check if moving exceeds home row
        val homeBase = getHomeStretchBase(token.color)
        val targetPos = calculateNewPosition(token, dice)
        // An unchanged position only comes from a home-stretch overshoot, since a track move of 1
        // to 6 modulo 52 never returns to its start.
        if (targetPos == token.position) return false // Roll overshoots the finish
        return if (targetPos == 999) {
            true
        } else if (targetPos <= homeBase + 5) {
            true
        } else {
            false
        }
    }

    private fun calculateNewPosition(token: Token, diceValue: Int): Int {
        if (token.position == -1 && diceValue == 6) return getStartPosition(token.color)
        if (token.position == -1) return -1

        val endPos = getEndPosition(token.color)
        val homeBase = getHomeStretchBase(token.color)

        if (token.position in 0..51) {
            val distToEnd = if (endPos >= token.position) endPos - token.position else (52 - token.position + endPos)
            return if (diceValue > distToEnd) {
                val homeSteps = diceValue - distToEnd
                // Home steps count past the end cell, so the first home step lands on the base and
                // the sixth finishes: RED at 48 (end 50, 2 away) rolling 5 gives 3 home steps, 100
                // + 3 - 1 = 102.
                if (homeSteps == 6) 999 else (homeBase + homeSteps - 1)
            } else {
                (token.position + diceValue) % 52
            }
        } else if (token.position >= 100 && token.position != 999) {
            // Finishing needs the exact count: from 102 RED needs 3 (105 - 102), a 2 gives 104,
            // and a 4 returns the position unchanged.
            val distToFinish = (homeBase + 5) - token.position
            return if (diceValue == distToFinish) {
                999
            } else if (diceValue < distToFinish) {
                token.position + diceValue
            } else {
                token.position // Invalid
            }
        }
        return token.position
    }

    private fun getStartPosition(color: PlayerColor): Int {
        return when (color) {
            PlayerColor.RED -> 0
            PlayerColor.GREEN -> 13
            PlayerColor.BLUE -> 26
            PlayerColor.YELLOW -> 39
        }
    }

    private fun getEndPosition(color: PlayerColor): Int {
        // Last track cell before entering the home stretch
        return when (color) {
            PlayerColor.RED -> 50
            PlayerColor.GREEN -> 11
            PlayerColor.BLUE -> 24
            PlayerColor.YELLOW -> 37
        }
    }

    private fun getHomeStretchBase(color: PlayerColor): Int {
        return when (color) {
            PlayerColor.RED -> 100
            PlayerColor.GREEN -> 200
            // BLUE and YELLOW bases are not in enum order; each color's stretch spans base to base
            // + 4, then 999.
            PlayerColor.BLUE -> 400
            PlayerColor.YELLOW -> 300
        }
    }

    private fun nextTurn() {
        val activePlayers = _state.value.tokens.map { it.color }.distinct()
        if (activePlayers.isEmpty()) return
        
        var nextColor = _state.value.currentTurn.next()
        while (!activePlayers.contains(nextColor)) {
            nextColor = nextColor.next()
        }

        _state.update { current ->
            current.copy(
                currentTurn = nextColor,
                diceValue = null,
                hasRolled = false,
                message = "${nextColor}'s turn"
            )
        }
    }

    /**
     * Handle AI move choosing logic.
     */
    suspend fun playAITurnIfNeeded() {
        val currentState = _state.value
        if (currentState.winner != null) return
        
        // Each call does one step, either rolling or moving, so the caller must call again after a
        // roll; rollDice may already have moved or passed the turn.
        if (currentState.aiPlayers.contains(currentState.currentTurn)) {
            if (!currentState.hasRolled) {
                // Roll dice
                rollDice()
                return
            } else {
                // AI selects a token
                val diceValue = currentState.diceValue ?: return
                val validTokens = currentState.tokens.filter {
                    it.color == currentState.currentTurn && canMove(it, diceValue)
                }
                
                if (validTokens.isNotEmpty()) {
                    // Pick random valid token to automatically move
                    val chosenToken = validTokens.random()
                    moveToken(chosenToken)
                } else {
                    nextTurn()
                }
            }
        }
    }
}

/*
 * Holds an immutable snapshot of one game; the defaults describe a fresh game with red to move, no
 * dice rolled and no winner.
 */
package com.example.game

data class GameState(
    val tokens: List<Token> = emptyList(),
    val currentTurn: PlayerColor = PlayerColor.RED,
    val diceValue: Int? = null,
    val hasRolled: Boolean = false,
    val message: String = "Roll the dice!",
    val winner: PlayerColor? = null,
    val aiPlayers: Set<PlayerColor> = emptySet(),
    val isMoving: Boolean = false,
    val validMoves: List<Int> = emptyList()
)

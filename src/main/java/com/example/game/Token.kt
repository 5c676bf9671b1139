/*
 * Holds one piece's id, color and board position, which defaults to -1.
 */
package com.example.game

data class Token(
    val id: Int,
    val color: PlayerColor,
    val position: Int = -1
)

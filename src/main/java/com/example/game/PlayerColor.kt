/*
 * Lists four player colors, and next() cycles them in declaration order, so BLUE wraps to RED.
 */
package com.example.game

enum class PlayerColor {
    RED, GREEN, YELLOW, BLUE;

    fun next(): PlayerColor {
        val entries = PlayerColor.entries
        return entries[(this.ordinal + 1) % entries.size]
    }
}

/*
 * Pins getTokenGridCoord for tokens still in base against the base slots drawn on the board,
 * checking GREEN's four token centres.
 */
package com.example.ui.screens

import com.example.game.PlayerColor
import com.example.game.Token
import org.junit.Assert.assertEquals
import org.junit.Test

class BoardLayoutTest {
    /** LudoBoardView centres a token half a cell past its coordinate; drawBase's slots are 1.5 and 4.5 cells in. */
    @Test
    fun tokensInBaseAreCentredOnTheirSlots() {
        // Ids fill the slots row by row: 0 and 1 on the top row at x 10.5 and 13.5, 2 and 3 on the
        // row below.
        val centres = (0..3).map { id -> getTokenGridCoord(Token(id, PlayerColor.GREEN)).let { (x, y) -> Pair(x + 0.5f, y + 0.5f) } }
        assertEquals(listOf(Pair(10.5f, 1.5f), Pair(13.5f, 1.5f), Pair(10.5f, 4.5f), Pair(13.5f, 4.5f)), centres)
    }
}

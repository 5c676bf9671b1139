/*
 * Checks a cold start: the splash title shows first, then, once the splash delay has passed, the
 * home screen with the default 100 coins.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchShowsSplashThenHomeWithDefaultCoins() {
        // With autoAdvance off, the splash cannot end on its own, so the title check does not race
        // the 1500 ms delay.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Ludo").assertIsDisplayed()
        // 2000 ms passes the splash delay; waitUntil then allows time for Room's first emission.
        compose.mainClock.advanceTimeBy(2000)
        compose.waitUntil(5000) {
            compose.onAllNodesWithText("Coins: 100").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Play vs Computer").assertIsDisplayed()
    }
}

/*
 * Draws the start menu as a stateless composable: it keeps no state of its own, and every action
 * goes out through a callback the caller wires up. A gradient box holds a centred column with the
 * title, the stats lines, the play buttons and a row of setting toggles. Each recomposition with a
 * new gameStats or hasSavedGame redraws the labels directly from those arguments, so the caller
 * owns persistence and the screen only reflects it.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.data.GameStats
import com.example.game.PlayerColor

/**
 * gameStats is null until Room first emits; the numbers and the settings' states show once it
 * does. The Resume button shows only while a saved game exists.
 */
@Composable
fun HomeScreen(
    gameStats: GameStats?,
    hasSavedGame: Boolean,
    onResumeGame: () -> Unit,
    onStartLocal2P: () -> Unit,
    onStartLocal4P: () -> Unit,
    onToggleSound: () -> Unit,
    onToggleMusic: () -> Unit
) {
    // The gradient fills the whole screen behind the menu, and the column is aligned to its centre
    // rather than its top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF263238), Color(0xFF101416))))
    ) {
        // fillMaxWidth(0.8f) leaves a tenth of the width free on each side; every button fills
        // that 80%, so they all come out the same width.
        Column(
            modifier = Modifier.align(Alignment.Center).fillMaxWidth(0.8f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = stringResource(R.string.app_name),
                color = Color.White,
                fontSize = 40.sp,
                fontWeight = FontWeight.Black
            )
            // While gameStats is still null, both stats lines are left out entirely rather than
            // showing zeros, so the column starts shorter and grows once stats arrive.
            if (gameStats != null) {
                Text("Coins: ${gameStats.coins}", color = getColor(PlayerColor.YELLOW), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    text = "Wins: ${gameStats.wins}   Losses: ${gameStats.losses}   Games: ${gameStats.totalGames}",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 16.sp
                )
            }
            // When shown, Resume is the top button; when hidden, the others move up and the 16dp
            // spacing is kept.
            if (hasSavedGame) {
                Button(
                    onClick = onResumeGame,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = getColor(PlayerColor.GREEN))
                ) {
                    Text("Resume Game", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
            // The "Play vs Computer" label is what AppDriver.launch waits for to know the home
            // screen is up, so renaming it breaks the tests even though the callback is named
            // onStartLocal2P.
            Button(
                onClick = onStartLocal2P,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = getColor(PlayerColor.RED))
            ) {
                Text("Play vs Computer", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            Button(
                onClick = onStartLocal4P,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = getColor(PlayerColor.BLUE))
            ) {
                Text("4 Players Local", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // Both toggles compare with == false, so a null gameStats shows "On": only a stored
            // false shows "Off". For example, before Room emits, the toggles read "Sound: On" and
            // "Music: On" whatever is saved.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onToggleSound) {
                    Text(if (gameStats?.soundEnabled == false) "Sound: Off" else "Sound: On", color = Color.White)
                }
                OutlinedButton(onClick = onToggleMusic) {
                    Text(if (gameStats?.musicEnabled == false) "Music: Off" else "Music: On", color = Color.White)
                }
            }
        }
    }
}

/*
 * Hosts a Ludo game UI in one activity. onCreate sets Compose content inside MaterialTheme, and
 * LudoApp builds one view model from the application's stats repository, collects its stats and
 * engine state, and routes between splash, home and game destinations. Home callbacks play a
 * click, start or resume a game on the view model, then navigate to the game destination, which
 * renders engine state and sends dice and token input back to the same view model.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.ui.LudoViewModel
import com.example.ui.screens.GameScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.SplashScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // The cast throws ClassCastException unless the app's Application class is
                // LudoApplication.
                LudoApp(application as LudoApplication)
            }
        }
    }
}

@Composable
fun LudoApp(app: LudoApplication) {
    val navController = rememberNavController()
    // viewModel() uses the factory only when the instance is first created; later recompositions
    // get the same view model. Because it is created outside NavHost, the home and game
    // destinations share it.
    val factory = LudoViewModel.provideFactory(app.statsRepository, app)
    val viewModel: LudoViewModel = viewModel(factory = factory)

    // Collection pauses while the lifecycle is below STARTED, so the UI gets no updates while
    // hidden.
    val gameStats by viewModel.gameStats.collectAsStateWithLifecycle()
    val engineState by viewModel.engineState.collectAsStateWithLifecycle()

    NavHost(
        navController = navController,
        startDestination = "splash"
    ) {
        composable("splash") {
            SplashScreen(
                onSplashComplete = {
                    navController.navigate("home") {
                        // Removing splash from the back stack, itself included, makes Back from
                        // home leave the app instead of returning to the splash.
                        popUpTo("splash") { inclusive = true }
                    }
                }
            )
        }
        composable("home") {
            // hasSavedGame is read directly, not collected as state. The two-player option passes
            // aiCount 1 and the four-player option passes 0.
            HomeScreen(
                gameStats = gameStats,
                hasSavedGame = viewModel.hasSavedGame,
                onResumeGame = {
                    viewModel.playClick()
                    viewModel.resumeGame()
                    navController.navigate("game")
                },
                onStartLocal2P = {
                    viewModel.playClick()
                    viewModel.startGame(playersCount = 2, aiCount = 1)
                    navController.navigate("game")
                },
                onStartLocal4P = {
                    viewModel.playClick()
                    viewModel.startGame(playersCount = 4, aiCount = 0)
                    navController.navigate("game")
                },
                onToggleSound = {
                    viewModel.playClick()
                    viewModel.toggleSound()
                },
                onToggleMusic = {
                    viewModel.playClick()
                    viewModel.toggleMusic()
                }
            )
        }
        composable("game") {
            // Dice and token handlers skip playClick, unlike the other buttons. onBack only pops
            // the back stack, so game state survives in the shared view model.
            GameScreen(
                gameState = engineState,
                onRollDice = { viewModel.rollDice() },
                onTokenClick = { tokenId, playerColor ->
                    viewModel.moveToken(tokenId, playerColor)
                },
                onRestart = {
                    viewModel.playClick()
                    viewModel.restartGame()
                },
                onBack = {
                    viewModel.playClick()
                    navController.popBackStack()
                },
                onPlayClick = {
                    viewModel.playClick()
                }
            )
        }
    }
}

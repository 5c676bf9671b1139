/*
 * Runs one Ludo match at a time and exposes its state to the UI as a StateFlow. Each state the
 * current engine emits is copied into engineState and saved as JSON in shared preferences under
 * "saved_game" until someone wins. A win updates the stored stats and deletes the save. When it is
 * an AI player's turn, the engine is told to play after a short pause. Until startGame or
 * resumeGame creates an engine, rollDice and moveToken do nothing. Sound and music settings follow
 * the repository's stats.
 */
package com.example.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.GameStats
import com.example.data.StatsRepository
import com.example.game.AudioEngine
import com.example.game.GameState
import com.example.game.LudoEngine
import com.example.game.PlayerColor
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LudoViewModel(
    private val repository: StatsRepository,
    private val context: Context
) : ViewModel() {

    /**
     * Holds a default GameState until an engine publishes; after that, each collected engine state
     * replaces it.
     */
    private val _engineState = MutableStateFlow(GameState())
    val engineState: StateFlow<GameState> = _engineState.asStateFlow()

    private var engine: LudoEngine? = null
    /**
     * The collecting job for the current engine; startEngineObservation cancels it and starts a
     * new one.
     */
    private var observation: Job? = null
    private val gson = Gson()

    /**
     * Stays null until the repository emits. handleGameEnd, toggleMusic and toggleSound do nothing
     * while it is null.
     */
    val gameStats: StateFlow<GameStats?> = repository.statsFlow.stateIn(
        viewModelScope, 
        SharingStarted.WhileSubscribed(5000), 
        null
    )

    // Audio
    private val audioEngine = AudioEngine(context)
    /**
     * Used by restartGame if it is called before any startGame or resumeGame.
     */
    private var lastPlayersCount = 4
    private var lastAiCount = 0
    /**
     * Reads preferences on every access, so it is true from the first saveGame until
     * clearSavedGame runs.
     */
    val hasSavedGame: Boolean get() = context.getSharedPreferences("ludo_prefs", Context.MODE_PRIVATE).contains("saved_game")

    init {
        audioEngine.init()
        audioEngine.playAppOpen()
        // initDefault finishes before collecting starts. collect never returns, so this coroutine
        // lasts as long as the ViewModel, and null stats are skipped.
        viewModelScope.launch {
            // Initialize default stats if none exist
            repository.initDefault()
            
            // Sync audio settings
            repository.statsFlow.collect { stats ->
                if (stats != null) {
                    audioEngine.setSoundEnabled(stats.soundEnabled)
                    audioEngine.setMusicEnabled(stats.musicEnabled)
                }
            }
        }
    }

    /**
     * The counts are remembered so restartGame can rebuild the same table.
     */
    fun startGame(playersCount: Int, aiCount: Int) {
        lastPlayersCount = playersCount
        lastAiCount = aiCount
        engine = LudoEngine(playersCount, aiCount, audioEngine)
        startEngineObservation()
    }

    fun restartGame() {
        startGame(lastPlayersCount, lastAiCount)
    }

    fun resumeGame() {
        val prefs = context.getSharedPreferences("ludo_prefs", Context.MODE_PRIVATE)
        val json = prefs.getString("saved_game", null)
        if (json != null) {
            try {
                val savedState = gson.fromJson(json, GameState::class.java)
                engine = LudoEngine(4, 0, audioEngine) // Initialized with settings, setState will override logic
                engine?.setState(savedState!!)
                // Player count is the number of distinct token colors; for example, tokens in only
                // two colors give 2.
                lastPlayersCount = savedState.tokens.map { it.color }.distinct().size
                lastAiCount = savedState.aiPlayers.size
                startEngineObservation()
            } catch (e: Exception) {
                clearSavedGame()
            }
        }
    }

    private fun startEngineObservation() {
        // Only the current engine is observed, so a replaced game can't publish its states over
        // the new one's.
        observation?.cancel()
        observation = viewModelScope.launch {
            // For each state: publish it, save it, then either finish the game or let the AI move.
            engine?.state?.collect { state ->
                _engineState.value = state
                saveGame(state)
                
                // saveGame has already skipped this finished state, so only the older save is left
                // to remove.
                state.winner?.let {
                    handleGameEnd(it)
                    clearSavedGame()
                } ?: run {
                    // The pause runs inside the collector, so this observation handles no further
                    // state until the AI call returns.
                    if (state.aiPlayers.contains(state.currentTurn)) {
                        // AI Player's turn
                        delay(800)
                        engine?.playAITurnIfNeeded()
                    }
                }
            }
        }
    }

    private fun saveGame(state: GameState) {
        // Finished games are never written, so a won game is not offered for resume.
        if (state.winner != null) return
        val prefs = context.getSharedPreferences("ludo_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("saved_game", gson.toJson(state)).apply()
    }

    private fun clearSavedGame() {
        val prefs = context.getSharedPreferences("ludo_prefs", Context.MODE_PRIVATE)
        prefs.edit().remove("saved_game").apply()
    }

    fun rollDice() {
        viewModelScope.launch {
            engine?.rollDice()
        }
    }

    fun moveToken(tokenId: Int, color: PlayerColor) {
        // The token is matched on both id and color in the last published state; if nothing
        // matches, the engine is not called.
        val token = _engineState.value.tokens.find { it.id == tokenId && it.color == color }
        if (token != null) {
            viewModelScope.launch {
                engine?.moveToken(token)
            }
        }
    }

    fun toggleMusic() {
        // The new value is the inverse of the stats snapshot taken here, and the audio engine is
        // updated after the repository write.
        val stats = gameStats.value ?: return
        viewModelScope.launch {
            repository.updateStats(stats.copy(musicEnabled = !stats.musicEnabled))
            audioEngine.setMusicEnabled(!stats.musicEnabled)
        }
    }

    fun toggleSound() {
        val stats = gameStats.value ?: return
        viewModelScope.launch {
            repository.updateStats(stats.copy(soundEnabled = !stats.soundEnabled))
            audioEngine.setSoundEnabled(!stats.soundEnabled)
        }
    }

    fun playClick() {
        audioEngine.playClick()
    }

    override fun onCleared() {
        audioEngine.release()
    }
    
    private suspend fun handleGameEnd(winner: PlayerColor) {
        val stats = gameStats.value ?: return
        // Award coins and update win/loss depending on whether a human player won
        val isHumanWin = !engineState.value.aiPlayers.contains(winner)
        val updated = stats.copy(
            coins = stats.coins + (if (isHumanWin) 50 else 10),
            wins = stats.wins + (if (isHumanWin) 1 else 0),
            losses = stats.losses + (if (!isHumanWin) 1 else 0),
            totalGames = stats.totalGames + 1
        )
        repository.updateStats(updated)
    }

    companion object {
        fun provideFactory(
            repository: StatsRepository,
            context: Context
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // modelClass is ignored and a LudoViewModel is always built, which is why the cast is
            // unchecked.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LudoViewModel(repository, context) as T
            }
        }
    }
}

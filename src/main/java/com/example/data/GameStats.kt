/*
 * Single stats row with id 1 by default: new players start with 100 coins, no games played, and
 * music, sound and vibration on.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "game_stats")
data class GameStats(
    @PrimaryKey val id: Int = 1,
    val totalGames: Int = 0,
    val wins: Int = 0,
    val losses: Int = 0,
    val coins: Int = 100,
    val musicEnabled: Boolean = true,
    val soundEnabled: Boolean = true,
    val vibrationEnabled: Boolean = true
)

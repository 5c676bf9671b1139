/*
 * Room DAO for the stats row that observes it as a Flow, inserts defaults without overwriting and
 * updates it; the query hardcodes id 1, so rows with any other id are never read.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface StatsDao {
    @Query("SELECT * FROM game_stats WHERE id = 1")
    fun getStats(): Flow<GameStats?>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDefaultStats(stats: GameStats)

    @Update
    suspend fun updateStats(stats: GameStats)
}

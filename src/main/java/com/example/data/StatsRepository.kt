/*
 * Wraps StatsDao: one stats Flow built at construction, default seeding that keeps existing rows,
 * and full-row updates.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow

class StatsRepository(private val dao: StatsDao) {
    val statsFlow: Flow<GameStats?> = dao.getStats()

    suspend fun initDefault() {
        dao.insertDefaultStats(GameStats())
    }

    suspend fun updateStats(stats: GameStats) {
        dao.updateStats(stats)
    }
}

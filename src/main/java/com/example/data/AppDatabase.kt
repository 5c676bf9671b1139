/*
 * Room database at schema version 1, holding GameStats and exposing StatsDao.
 */
package com.example.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [GameStats::class], version = 1, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {
    abstract fun statsDao(): StatsDao
}

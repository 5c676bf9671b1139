/*
 * Builds one Room database at app start and exposes it, plus a stats repository over its DAO, to
 * the rest of the app.
 */
package com.example

import android.app.Application
import androidx.room.Room
import com.example.data.AppDatabase
import com.example.data.StatsRepository

class LudoApplication : Application() {

    /**
     * Reading this before onCreate runs throws, as lateinit fields stay unset until assigned.
     */
    lateinit var database: AppDatabase
        private set

    lateinit var statsRepository: StatsRepository
        private set

    override fun onCreate() {
        super.onCreate()
        database = Room.databaseBuilder(
            this,
            AppDatabase::class.java,
            "ludo_database"
        ).build()
        // Must come after the database is built, because the repository takes its DAO from that
        // instance.
        statsRepository = StatsRepository(database.statsDao())
    }
}

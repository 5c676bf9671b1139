/*
 * Concrete Room database that builds the game_stats schema, checks it against the expected layout
 * on each open, and hands out one shared StatsDao. Room calls createOpenDelegate to create tables
 * on first open, clean up before migrations and validate the table on disk.
 * createInvalidationTracker registers game_stats so that StatsDao_Impl flows re-query after
 * writes. No type converters, auto-migrations or migration specs are registered, so those methods
 * return empty collections.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first statsDao call and then reused, so every caller shares one StatsDao_Impl
   * bound to this database.
   */
  private val _statsDao: Lazy<StatsDao> = lazy {
    StatsDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 must match the @Database version, and the first hash is the same value that
    // createAllTables stores in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "58f3c147f3c3950721e46c07a278cb49", "64a39fb2c9bd2301984b9c9e45babb83") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL, and the booleans are stored as INTEGER, matching the 0/1
        // binding in StatsDao_Impl; IF NOT EXISTS makes a repeated call harmless.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `game_stats` (`id` INTEGER NOT NULL, `totalGames` INTEGER NOT NULL, `wins` INTEGER NOT NULL, `losses` INTEGER NOT NULL, `coins` INTEGER NOT NULL, `musicEnabled` INTEGER NOT NULL, `soundEnabled` INTEGER NOT NULL, `vibrationEnabled` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // A fixed row id with INSERT OR REPLACE keeps a single identity row, overwriting any
        // earlier hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58f3c147f3c3950721e46c07a278cb49')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only game_stats; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `game_stats`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on this connection, which the getStats flow needs in order to
        // re-emit after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Library cleanup that runs before any migration; the schema here declares no FTS tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsGameStats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The fourth argument is the primary-key position: id is 1, and the other columns use 0,
        // meaning they are not part of the key.
        _columnsGameStats.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("totalGames", TableInfo.Column("totalGames", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("wins", TableInfo.Column("wins", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("losses", TableInfo.Column("losses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("coins", TableInfo.Column("coins", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("musicEnabled", TableInfo.Column("musicEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("soundEnabled", TableInfo.Column("soundEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGameStats.put("vibrationEnabled", TableInfo.Column("vibrationEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGameStats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGameStats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGameStats: TableInfo = TableInfo("game_stats", _columnsGameStats, _foreignKeysGameStats, _indicesGameStats)
        // Reads the actual columns, foreign keys and indices of game_stats from the open database.
        val _existingGameStats: TableInfo = read(connection, "game_stats")
        // Any difference, such as a missing column or a nullable wins, fails validation, and the
        // message carries both the expected and the found layout.
        if (!_infoGameStats.equals(_existingGameStats)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |game_stats(com.example.data.GameStats).
              | Expected:
              |""".trimMargin() + _infoGameStats + """
              |
              | Found:
              |""".trimMargin() + _existingGameStats)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // There are no shadow tables or views, so game_stats is the only observed table.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "game_stats")
  }

  public override fun clearAllTables() {
    // false because the schema has no foreign keys, so there is nothing to suspend while the table
    // is cleared.
    super.performClear(false, "game_stats")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // StatsDao needs no converters, so it maps to an empty list.
    _typeConvertersMap.put(StatsDao::class, StatsDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty because version 1 has no auto-migrations.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No specs are consumed and no migrations are produced, so the list stays empty.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first call creates the DAO through the lazy field.
   */
  public override fun statsDao(): StatsDao = _statsDao.value
}

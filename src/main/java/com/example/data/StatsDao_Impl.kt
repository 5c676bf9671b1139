/*
 * Implementation of StatsDao that turns GameStats into SQL parameters and turns rows back into
 * GameStats. Two adapters built once in init hold the insert and update statements. The suspend
 * methods run these statements through performSuspending on a writable connection inside a
 * transaction, and getStats builds a Flow that re-runs the select whenever game_stats is
 * invalidated. Booleans travel as 0/1, and Ints are widened to Long when bound and narrowed back
 * when read.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class StatsDao_Impl(
  __db: RoomDatabase,
) : StatsDao {
  /**
   * Database whose connections all three methods borrow.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfGameStats: EntityInsertAdapter<GameStats>

  private val __updateAdapterOfGameStats: EntityDeleteOrUpdateAdapter<GameStats>
  init {
    this.__db = __db
    this.__insertAdapterOfGameStats = object : EntityInsertAdapter<GameStats>() {
      // OR IGNORE turns an insert for an existing id into a no-op, so initDefault never resets
      // saved progress.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `game_stats` (`id`,`totalGames`,`wins`,`losses`,`coins`,`musicEnabled`,`soundEnabled`,`vibrationEnabled`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GameStats) {
        // Placeholders are 1-based and follow the column order in createQuery; reordering one
        // without the other silently writes values into the wrong columns.
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.totalGames.toLong())
        statement.bindLong(3, entity.wins.toLong())
        statement.bindLong(4, entity.losses.toLong())
        statement.bindLong(5, entity.coins.toLong())
        // true binds 1 and false binds 0; the same mapping is read back in getStats.
        val _tmp: Int = if (entity.musicEnabled) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.soundEnabled) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.vibrationEnabled) 1 else 0
        statement.bindLong(8, _tmp_2.toLong())
      }
    }
    this.__updateAdapterOfGameStats = object : EntityDeleteOrUpdateAdapter<GameStats>() {
      // SET id = ? rewrites the key as well, but the WHERE binds the same entity.id, so the row
      // keeps its key; if no row has that id, nothing changes.
      protected override fun createQuery(): String = "UPDATE OR ABORT `game_stats` SET `id` = ?,`totalGames` = ?,`wins` = ?,`losses` = ?,`coins` = ?,`musicEnabled` = ?,`soundEnabled` = ?,`vibrationEnabled` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GameStats) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.totalGames.toLong())
        statement.bindLong(3, entity.wins.toLong())
        statement.bindLong(4, entity.losses.toLong())
        statement.bindLong(5, entity.coins.toLong())
        val _tmp: Int = if (entity.musicEnabled) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.soundEnabled) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.vibrationEnabled) 1 else 0
        statement.bindLong(8, _tmp_2.toLong())
        // The ninth placeholder is the WHERE id, so GameStats(id = 1, wins = 3) rewrites only row
        // 1.
        statement.bindLong(9, entity.id.toLong())
      }
    }
  }

  /**
   * The false and true arguments mean not read-only and inside a transaction.
   */
  public override suspend fun insertDefaultStats(stats: GameStats): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGameStats.insert(_connection, stats)
  }

  /**
   * The row count from handle is discarded, so updating a missing row passes silently.
   */
  public override suspend fun updateStats(stats: GameStats): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfGameStats.handle(_connection, stats)
  }

  public override fun getStats(): Flow<GameStats?> {
    val _sql: String = "SELECT * FROM game_stats WHERE id = 1"
    // Observes game_stats through the invalidation tracker: each committed write to that table
    // re-runs this block and emits the current row or null.
    return createFlow(__db, false, arrayOf("game_stats")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name, so SELECT * column order does not matter, and a missing
        // column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTotalGames: Int = getColumnIndexOrThrow(_stmt, "totalGames")
        val _columnIndexOfWins: Int = getColumnIndexOrThrow(_stmt, "wins")
        val _columnIndexOfLosses: Int = getColumnIndexOrThrow(_stmt, "losses")
        val _columnIndexOfCoins: Int = getColumnIndexOrThrow(_stmt, "coins")
        val _columnIndexOfMusicEnabled: Int = getColumnIndexOrThrow(_stmt, "musicEnabled")
        val _columnIndexOfSoundEnabled: Int = getColumnIndexOrThrow(_stmt, "soundEnabled")
        val _columnIndexOfVibrationEnabled: Int = getColumnIndexOrThrow(_stmt, "vibrationEnabled")
        val _result: GameStats?
        if (_stmt.step()) {
          val _tmpId: Int
          // toInt would truncate values outside the Int range, but writes only store Ints, so
          // round trips are exact.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTotalGames: Int
          _tmpTotalGames = _stmt.getLong(_columnIndexOfTotalGames).toInt()
          val _tmpWins: Int
          _tmpWins = _stmt.getLong(_columnIndexOfWins).toInt()
          val _tmpLosses: Int
          _tmpLosses = _stmt.getLong(_columnIndexOfLosses).toInt()
          val _tmpCoins: Int
          _tmpCoins = _stmt.getLong(_columnIndexOfCoins).toInt()
          val _tmpMusicEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMusicEnabled).toInt()
          // Any non-zero value reads as true: 1 gives true and 0 gives false.
          _tmpMusicEnabled = _tmp != 0
          val _tmpSoundEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSoundEnabled).toInt()
          _tmpSoundEnabled = _tmp_1 != 0
          val _tmpVibrationEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfVibrationEnabled).toInt()
          _tmpVibrationEnabled = _tmp_2 != 0
          _result = GameStats(_tmpId,_tmpTotalGames,_tmpWins,_tmpLosses,_tmpCoins,_tmpMusicEnabled,_tmpSoundEnabled,_tmpVibrationEnabled)
        } else {
          // Emits null until initDefault has inserted the row.
          _result = null
        }
        _result
      } finally {
        // The statement is closed even when a column lookup throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because no type converters are used, which matches what AppDatabase_Impl registers for
     * this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

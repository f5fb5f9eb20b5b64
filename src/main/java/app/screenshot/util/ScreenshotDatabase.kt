/*
 * Keeps per-media metadata in SQLite, one row per media URI string. Each row holds a JSON-encoded
 * link target, a memo, hashtags, a video flag and a creation time. Column definitions are built
 * into a table definition, which supplies the create SQL and the names that the queries use. A
 * shared instance at schema version 3 makes older databases run onUpgrade, which copies rows from
 * the old web_browser_info table into media_meta. Reads return null when there is no row or an
 * SQLException occurs. A save tries an insert first and falls back to an update.
 */
package app.screenshot.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import app.screenshot.LinkTarget
import app.util.AppUtils
import database.BaseDatabaseHelper
import log.Logger
import org.json.JSONObject
import schema.BooleanColumn
import schema.ColumnDef
import schema.LongColumn
import schema.TableBuilder
import schema.TableDef
import sql.SqlBuilder

internal class ScreenshotDatabase(
  context: Context, name: String, factory: SQLiteDatabase.CursorFactory?,
  version: Int,
) : BaseDatabaseHelper(context, name, factory, version) {

  companion object {
    /**
     * The key is uri.toString(), so every read, save and delete for one media URI goes to the same
     * row.
     */
    @JvmField
    val idColumn = ColumnDef("id", SqlBuilder.build(SqlBuilder.builder().append("id").append(" ").append("TEXT").append(" ").append("PRIMARY KEY")))
    /**
     * Only the legacy table uses this column. Its values become web_browser_info during the
     * upgrade.
     */
    private val valueColumn = ColumnDef("value", SqlBuilder.build(SqlBuilder.builder().append("value").append(" ").append("TEXT").append(" ").append("NOT NULL")))
    @JvmField
    val webBrowserInfoColumn = ColumnDef("web_browser_info", SqlBuilder.build(SqlBuilder.builder().append("web_browser_info").append(" ").append("TEXT")))
    @JvmField
    val memoColumn = ColumnDef("memo", SqlBuilder.build(SqlBuilder.builder().append("memo").append(" ").append("TEXT")))
    @JvmField
    val hashtagsColumn = ColumnDef("hashtags", SqlBuilder.build(SqlBuilder.builder().append("hashtags").append(" ").append("TEXT")))
    @JvmField
    val isVideoColumn = BooleanColumn("is_video", SqlBuilder.build(SqlBuilder.builder().append("is_video").append(" ").append("INTEGER").append(" ").append("DEFAULT").append(" ").append(0)))
    @JvmField
    val createdAtColumn = LongColumn("created_at", SqlBuilder.build(SqlBuilder.builder().append("created_at").append(" ").append("INTEGER").append(" ").append("DEFAULT").append(" ").append(0)))

    /**
     * onCreate and both upgrade paths create this table, and every query method reads or writes
     * it.
     */
    @JvmField
    val mediaMetaTable = TableDef(TableBuilder("media_meta").apply {
      columns.add(idColumn)
      columns.add(webBrowserInfoColumn)
      columns.add(memoColumn)
      columns.add(hashtagsColumn)
      columns.add(isVideoColumn)
      columns.add(createdAtColumn)
      primaryKey = idColumn.name
    })

    /**
     * Describes the old id/value table whose rows onUpgrade copies into media_meta before dropping
     * it.
     */
    @Deprecated("")
    @JvmField
    val legacyTable = TableDef(TableBuilder("web_browser_info").apply {
      columns.add(idColumn)
      columns.add(valueColumn)
      primaryKey = idColumn.name
    })
  }

  /**
   * The helper is built on the first access to Holder. Version 3 means databases created at
   * version 1 or 2 go through onUpgrade.
   */
  object Holder {
    @JvmField
    val instance = ScreenshotDatabase(AppUtils.getAppContext(), "screenshot.db", null, 3)
  }

  /**
   * Runs only when no database file exists yet, so only media_meta is created.
   */
  override fun onCreate(db: SQLiteDatabase) {
    db.execSQL(mediaMetaTable.createSql())
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    // The two branches do not fall through into each other. Any other old version leaves the
    // schema unchanged.
    when (oldVersion) {
      1 -> {
        db.execSQL(legacyTable.createSql())
        db.execSQL(mediaMetaTable.createSql())
        // Copied rows keep their id and get web_browser_info from value. memo and hashtags stay
        // null, and is_video and created_at take their default of 0.
        db.execSQL("INSERT INTO media_meta (id, web_browser_info) SELECT id, value AS web_browser_info FROM web_browser_info")
        db.execSQL("DROP TABLE IF EXISTS web_browser_info")
      }
      2 -> {
        db.execSQL(mediaMetaTable.createSql())
        db.execSQL("INSERT INTO media_meta (id, web_browser_info) SELECT id, value AS web_browser_info FROM web_browser_info")
        db.execSQL("DROP TABLE IF EXISTS web_browser_info")
      }
    }
  }

  /**
   * Returns null when the row is missing, the column index is not found, or the query throws
   * SQLException. Otherwise parsing is left to LinkParser.fromJson.
   */
  fun getWebBrowserInfo(uri: Uri): LinkTarget? {
    var linkTarget: LinkTarget? = null
    var cursor: Cursor? = null
    try {
      cursor = readableDatabase.query(mediaMetaTable.name, arrayOf(webBrowserInfoColumn.name), "${idColumn.name}=?", arrayOf(uri.toString()), null, null, null)
      if (cursor != null && cursor.moveToFirst()) {
        val index = cursor.getColumnIndex(webBrowserInfoColumn.name)
        if (index >= 0)
          linkTarget = LinkTarget.LinkParser.fromJson(cursor.getString(index))
      }
    } catch (ignored: SQLException) {
    } finally {
      // The cursor is closed in finally, so it is released on both the success path and the
      // exception path.
      cursor?.close()
    }
    return linkTarget
  }

  fun saveWebBrowserInfo(uri: Uri, linkTarget: LinkTarget) {
    val uriString = uri.toString()
    val values = ContentValues()
    values.put(idColumn.name, uriString)
    // The keys n, a, u and s are stored in the same column that getWebBrowserInfo and
    // getDescription pass to LinkParser.fromJson.
    values.put(webBrowserInfoColumn.name, JSONObject()
      .put("n", linkTarget.name)
      .put("a", linkTarget.packageName)
      .put("u", linkTarget.url)
      .put("s", linkTarget.openInHttps)
      .toString())
    // created_at is stored in milliseconds. Rows copied by the upgrade keep the default of 0.
    values.put(createdAtColumn.name, System.currentTimeMillis())
    values.put(isVideoColumn.name, false)
    try {
      // With CONFLICT_NONE, a duplicate id throws SQLException instead of replacing the row, and
      // the catch block handles that case.
      writableDatabase.insertWithOnConflict(mediaMetaTable.name, null, values, SQLiteDatabase.CONFLICT_NONE)
    } catch (e: SQLException) {
      // The row already exists: only replace the browser info
      values.remove(idColumn.name)
      values.remove(createdAtColumn.name)
      values.remove(isVideoColumn.name)
      val tableName = mediaMetaTable.name
      Logger.log(tableName)
      writableDatabase.update(tableName, values, "${idColumn.name}=?", arrayOf(uriString))
    }
  }

  /**
   * Returns null when no row matches. When a row exists, the pair is returned even if either
   * column is NULL, and that element is then null.
   */
  fun getMemoAndHashtags(uri: Uri): Pair<String, String>? {
    var memo: String? = null
    var hashTags: String? = null
    var pair: Pair<String, String>? = null
    var cursor: Cursor? = null
    try {
      cursor = readableDatabase.query(mediaMetaTable.name, arrayOf(memoColumn.name, hashtagsColumn.name), "${idColumn.name}=?", arrayOf(uri.toString()), null, null, null)
      if (cursor != null && cursor.moveToFirst()) {
        memo = cursor.getString(cursor.getColumnIndexOrThrow(memoColumn.name))
        hashTags = cursor.getString(cursor.getColumnIndexOrThrow(hashtagsColumn.name))
        pair = Pair(memo, hashTags)
      }
    } catch (ignored: SQLException) {
    } finally {
      cursor?.close()
    }
    return pair
  }

  fun getDescription(uri: Uri): String? {
    var cursor: Cursor? = null
    var description: String? = null
    try {
      cursor = readableDatabase.query(mediaMetaTable.name, arrayOf(memoColumn.name, webBrowserInfoColumn.name), "${idColumn.name}=?", arrayOf(uri.toString()), null, null, null)
      if (cursor != null && cursor.moveToFirst()) {
        val memo = cursor.getString(cursor.getColumnIndexOrThrow(memoColumn.name))
        val linkTarget = LinkTarget.LinkParser.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(webBrowserInfoColumn.name)))
        var url = linkTarget?.url
        // A non-empty url implies linkTarget is non-null, so both non-null assertions hold after
        // the isEmpty check.
        if (!TextUtils.isEmpty(url) && !url!!.contains("://"))
          url = (if (linkTarget!!.openInHttps) "https://" else "http://") + url
        val sb = StringBuilder()
        if (!TextUtils.isEmpty(url)) sb.append(url)
        if (!TextUtils.isEmpty(memo)) {
          if (sb.isNotEmpty()) sb.append("\n")
          sb.append(memo)
        }
        // When neither a URL nor a memo is present, description stays null and is not returned as
        // an empty string.
        if (sb.isNotEmpty()) description = sb.toString()
      }
    } catch (ignored: SQLException) {
    } finally {
      cursor?.close()
    }
    return description
  }

  /**
   * Not wrapped in try, so an SQLException from delete reaches the caller. A missing row deletes
   * nothing.
   */
  fun deleteByUri(uri: Uri) {
    val whereArgs = arrayOf(uri.toString())
    val tableName = mediaMetaTable.name
    Logger.log(tableName)
    writableDatabase.delete(tableName, "${idColumn.name}=?", whereArgs)
  }

}

/*
 * Keeps a local SQLite log of redeemed codes plus a separate offline code list, at schema version
 * 2. insertRedeem appends log rows stamped with epoch milliseconds and a 0/1 synced flag.
 * getUnsynced returns the rows still at 0, and markSynced sets them to 1 afterwards.
 * replaceOfflineCodes swaps the whole offline_codes table, which isOfflineCode then searches. Each
 * query closes its own cursor before returning.
 */
package com.selnera.voucherapp

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class RedeemLogDb(context: Context) : SQLiteOpenHelper(context, "redeem_log.db", null, 2) {

    override fun onCreate(db: SQLiteDatabase) {
        // code has no unique constraint and only id is a key, so the INSERT OR REPLACE in
        // insertRedeem adds a new row for a repeated code rather than replacing one.
        db.execSQL("CREATE TABLE IF NOT EXISTS redeemed_log (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL, type TEXT, time INTEGER, synced INTEGER DEFAULT 0, operator TEXT)")
        // code is the primary key here, so a code listed twice keeps the type from its last
        // insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS offline_codes (code TEXT PRIMARY KEY, type TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldV: Int, newV: Int) {
        if (oldV < 2) {
            // Adds the column that version 2 introduced; an error such as the column already
            // existing is ignored.
            try { db.execSQL("ALTER TABLE redeemed_log ADD COLUMN operator TEXT") } catch (_: Exception) {}
        }
    }

    fun isRedeemed(code: String): Boolean {
        var found = false
        val cur = readableDatabase.rawQuery("SELECT 1 FROM redeemed_log WHERE code=?", arrayOf(code))
        if (cur.moveToFirst()) found = true
        cur.close()
        return found
    }

    fun insertRedeem(code: String, type: String?, synced: Boolean, operator: String? = null) {
        writableDatabase.execSQL(
            "INSERT OR REPLACE INTO redeemed_log (code,type,time,synced,operator) VALUES (?,?,?,?,?)",
            arrayOf(code, type, System.currentTimeMillis().toString(), if (synced) "1" else "0", operator)
        )
    }

    fun getUnsynced(): List<Pair<String, String?>> {
        val list = mutableListOf<Pair<String, String?>>()
        // A code with several unsynced rows appears once per row.
        val cur = readableDatabase.rawQuery("SELECT code,type FROM redeemed_log WHERE synced=0", null)
        while (cur.moveToNext()) list.add(Pair(cur.getString(0), cur.getString(1)))
        cur.close(); return list
    }

    fun markSynced(codes: List<String>) {
        val db = writableDatabase
        // Updates every row with that code; each statement runs on its own, with no enclosing
        // transaction.
        for (c in codes) db.execSQL("UPDATE redeemed_log SET synced=1 WHERE code=?", arrayOf(c))
    }

    fun replaceOfflineCodes(codes: List<OfflineCode>) {
        val db = writableDatabase
        // The delete and inserts commit together: if any insert throws, endTransaction runs
        // without success marked and the previous list stays.
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM offline_codes")
            for (c in codes) db.execSQL("INSERT OR REPLACE INTO offline_codes (code,type) VALUES (?,?)", arrayOf(c.code, c.type))
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    fun isOfflineCode(code: String): Pair<Boolean, String?> {
        var found = false; var type: String? = null
        val cur = readableDatabase.rawQuery("SELECT type FROM offline_codes WHERE code=?", arrayOf(code))
        // Gives (false, null) when the code is absent and (true, null) when it is stored without a
        // type.
        if (cur.moveToFirst()) { found = true; type = cur.getString(0) }
        cur.close(); return Pair(found, type)
    }

    data class RedeemLogEntry(val id: Long, val code: String, val type: String?, val time: Long, val synced: Boolean, val operator: String? = null)

    fun getAllLogs(): List<RedeemLogEntry> {
        val list = mutableListOf<RedeemLogEntry>()
        val cur = readableDatabase.rawQuery("SELECT id,code,type,time,synced,operator FROM redeemed_log ORDER BY time DESC", null)
        while (cur.moveToNext()) {
            list.add(RedeemLogEntry(
                id       = cur.getLong(0),
                code     = cur.getString(1),
                type     = cur.getString(2),
                time     = cur.getLong(3),
                synced   = cur.getInt(4) == 1,
                operator = if (cur.isNull(5)) null else cur.getString(5)
            ))
        }
        cur.close(); return list
    }

    fun getCountSince(threshold: Long): Int {
        // threshold uses the same millisecond clock as time; for example, now minus 86400000
        // counts the last 24 hours.
        val cur = readableDatabase.rawQuery("SELECT COUNT(*) FROM redeemed_log WHERE time>=?", arrayOf(threshold.toString()))
        val count = if (cur.moveToFirst()) cur.getInt(0) else 0
        cur.close(); return count
    }

    fun getTotalCount(): Int {
        val cur = readableDatabase.rawQuery("SELECT COUNT(*) FROM redeemed_log", null)
        val count = if (cur.moveToFirst()) cur.getInt(0) else 0
        cur.close(); return count
    }

    fun getUnsyncedCount(): Int {
        val cur = readableDatabase.rawQuery("SELECT COUNT(*) FROM redeemed_log WHERE synced=0", null)
        val count = if (cur.moveToFirst()) cur.getInt(0) else 0
        cur.close(); return count
    }
}

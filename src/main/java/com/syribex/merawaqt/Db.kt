/*
 * Stores per-day screen-time data in two SQLite tables: usage, keyed by day and package, and
 * device, keyed by day. putDay is the only method that adds rows, and it rewrites a whole day
 * inside one transaction. Every read method aggregates over an inclusive range of day strings,
 * which SQLite compares as text. appsBetween passes the exact flag on to readers through
 * MIN(exact).
 */
package com.syribex.merawaqt

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/*
 * Local-only store of per-day totals: per-app usage and per-day device counts.
 * "exact" marks rows written as exact; approximate rows are stamped exact=0
 * and never overwrite a day that already has exact rows.
 */
class Db(ctx: Context) : SQLiteOpenHelper(ctx.applicationContext, "merawaqt.db", null, 2) {

    /**
     * exact defaults to 1, so a row inserted without that column counts as exact, and the
     * composite key allows one usage row per package per day.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE usage(
                day TEXT NOT NULL,
                pkg TEXT NOT NULL,
                sec INTEGER NOT NULL DEFAULT 0,
                launches INTEGER NOT NULL DEFAULT 0,
                exact INTEGER NOT NULL DEFAULT 1,
                PRIMARY KEY(day, pkg))"""
        )
        db.execSQL(
            """CREATE TABLE device(
                day TEXT PRIMARY KEY,
                unlocks INTEGER NOT NULL DEFAULT 0,
                notifs INTEGER NOT NULL DEFAULT 0,
                exact INTEGER NOT NULL DEFAULT 1)"""
        )
        db.execSQL("CREATE INDEX idx_usage_day ON usage(day)")
        db.execSQL("CREATE INDEX idx_usage_pkg ON usage(pkg)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldV: Int, newV: Int) {
        // Any upgrade drops all stored data and recreates the schema.
        db.execSQL("DROP TABLE IF EXISTS usage")
        db.execSQL("DROP TABLE IF EXISTS device")
        onCreate(db)
    }

    /** exact=true replaces the whole day; false never overwrites an exact day. */
    fun putDay(
        day: String,
        apps: List<AppUsage>,
        unlocks: Int,
        notifs: Int,
        exact: Boolean
    ) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Only usage rows are checked here; on a hit, the transaction is marked successful
            // with no writes and then ends, so nothing changes.
            if (!exact && hasExactDay(db, day)) {
                db.setTransactionSuccessful()
                return
            }
            // Clearing the day first means a package left out of the new list does not survive
            // from an earlier write of the same day.
            db.delete("usage", "day=?", arrayOf(day))
            for (app in apps) {
                // Apps with zero or negative seconds get no row at all.
                if (app.seconds <= 0L) continue
                // REPLACE on the (day, pkg) key means a package listed twice keeps only its last
                // entry.
                db.insertWithOnConflict("usage", null, ContentValues().apply {
                    put("day", day)
                    put("pkg", app.pkg)
                    put("sec", app.seconds)
                    put("launches", app.launches)
                    put("exact", if (exact) 1 else 0)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // The device row is keyed by day alone, so REPLACE swaps out the previous counts
            // instead of adding to them.
            db.insertWithOnConflict("device", null, ContentValues().apply {
                put("day", day)
                put("unlocks", unlocks)
                put("notifs", notifs)
                put("exact", if (exact) 1 else 0)
            }, SQLiteDatabase.CONFLICT_REPLACE)
            db.setTransactionSuccessful()
        } finally {
            // If the success mark was never set, ending the transaction rolls back the delete and
            // the inserts together, and a failure leaves the day as it was.
            db.endTransaction()
        }
    }

    private fun hasExactDay(db: SQLiteDatabase, day: String): Boolean =
        db.rawQuery("SELECT 1 FROM usage WHERE day=? AND exact=1 LIMIT 1", arrayOf(day))
            .use { it.moveToFirst() }

    /**
     * Sums each package over the range, largest total first; MIN(exact) is 1 only when every
     * contributing row is exact, so one exact day plus one approximate day gives 0 and the
     * AppUsage is not exact.
     */
    fun appsBetween(from: String, to: String): List<AppUsage> {
        val out = mutableListOf<AppUsage>()
        readableDatabase.rawQuery(
            "SELECT pkg, SUM(sec), SUM(launches), MIN(exact) FROM usage WHERE day BETWEEN ? AND ? " +
                "GROUP BY pkg ORDER BY SUM(sec) DESC",
            arrayOf(from, to)
        ).use { c ->
            while (c.moveToNext())
                out.add(AppUsage(c.getString(0), c.getLong(1), c.getInt(2), c.getInt(3) == 1))
        }
        return out
    }

    /**
     * SUM over no rows yields NULL, which IFNULL turns into 0.
     */
    fun totalBetween(from: String, to: String): Long =
        readableDatabase.rawQuery(
            "SELECT IFNULL(SUM(sec),0) FROM usage WHERE day BETWEEN ? AND ?", arrayOf(from, to)
        ).use { c -> if (c.moveToFirst()) c.getLong(0) else 0L }

    /**
     * The linked map keeps the query's ascending day order; days without usage rows are absent
     * rather than zero.
     */
    fun dailySeries(from: String, to: String): Map<String, Long> {
        val out = linkedMapOf<String, Long>()
        readableDatabase.rawQuery(
            "SELECT day, SUM(sec) FROM usage WHERE day BETWEEN ? AND ? GROUP BY day ORDER BY day",
            arrayOf(from, to)
        ).use { c -> while (c.moveToNext()) out[c.getString(0)] = c.getLong(1) }
        return out
    }

    fun appDailySeries(pkg: String, from: String, to: String): Map<String, Long> {
        val out = linkedMapOf<String, Long>()
        readableDatabase.rawQuery(
            "SELECT day, SUM(sec) FROM usage WHERE pkg=? AND day BETWEEN ? AND ? GROUP BY day ORDER BY day",
            arrayOf(pkg, from, to)
        ).use { c -> while (c.moveToNext()) out[c.getString(0)] = c.getLong(1) }
        return out
    }

    /**
     * Returns unlocks first and notifications second, both 0 for an empty range.
     */
    fun deviceBetween(from: String, to: String): Pair<Int, Int> =
        readableDatabase.rawQuery(
            "SELECT IFNULL(SUM(unlocks),0), IFNULL(SUM(notifs),0) FROM device WHERE day BETWEEN ? AND ?",
            arrayOf(from, to)
        ).use { c -> if (c.moveToFirst()) Pair(c.getInt(0), c.getInt(1)) else Pair(0, 0) }

    /**
     * Only days with at least one usage row count; days with only a device row do not.
     */
    fun daysWithData(from: String, to: String): Int =
        readableDatabase.rawQuery(
            "SELECT COUNT(DISTINCT day) FROM usage WHERE day BETWEEN ? AND ?", arrayOf(from, to)
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

    /**
     * MIN over an empty table still returns one row holding NULL, so the result is null when
     * nothing is stored.
     */
    fun earliestDay(): String? =
        readableDatabase.rawQuery("SELECT MIN(day) FROM usage", null)
            .use { c -> if (c.moveToFirst()) c.getString(0) else null }

    /**
     * Each column is read as text, in the order day, pkg, sec, launches, exact, sorted by day and
     * then by longest time first.
     */
    fun allRows(): List<Array<String>> {
        val out = mutableListOf<Array<String>>()
        readableDatabase.rawQuery(
            "SELECT day,pkg,sec,launches,exact FROM usage ORDER BY day,sec DESC", null
        ).use { c -> while (c.moveToNext()) out.add(arrayOf(c.getString(0), c.getString(1),
            c.getString(2), c.getString(3), c.getString(4))) }
        return out
    }

    /**
     * Deletes rows but keeps the tables and indexes; the two deletes run as separate statements.
     */
    fun wipe() {
        writableDatabase.execSQL("DELETE FROM usage")
        writableDatabase.execSQL("DELETE FROM device")
    }
}

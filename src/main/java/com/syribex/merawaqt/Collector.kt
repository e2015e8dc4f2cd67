/*
 * Turns the platform's usage data into per-day records of app time, launches, unlocks and
 * notifications. collectExact reads the event stream once and keeps a single open foreground span
 * in curPkg and curStart; closeSpan ends that span and splits its seconds across the calendar days
 * it covers. collectApproxDay and yearlyEstimate instead add up bucketed foreground totals per
 * package, with launches set to zero and exact set to false. sync checks the permission, can run
 * an optional 400-day approximate backfill, and then writes the last few days from exact data.
 * label keeps its lookups in a map that lasts as long as the object.
 */
package com.syribex.merawaqt

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Reads OS usage data and turns it into daily records.
 *
 *  - EXACT collection uses the event stream: foreground->background pairs
 *    are timestamped closures, attributed to the correct calendar day by their
 *    own timestamp.
 *  - queryUsageStats results are marked `exact = false` (approximate).
 *  - Unlocks are counted from KEYGUARD_HIDDEN events.
 */
object Collector {

    private const val EV_FOREGROUND = 1          // ACTIVITY_RESUMED
    private const val EV_BACKGROUND = 2          // ACTIVITY_PAUSED
    private const val EV_SHUTDOWN = 26
    private const val EV_NOTIFICATION = 12       // NOTIFICATION_INTERRUPTION
    private const val EV_SCREEN_OFF = 16
    // KEYGUARD_HIDDEN: the device was unlocked
    private const val EV_KEYGUARD_HIDDEN = 18

    /**
     * Each access builds a new formatter, because SimpleDateFormat is not thread-safe and must not
     * be shared. Keys use the default time zone, so a day key means the local calendar day.
     */
    val dayFmt: SimpleDateFormat
        get() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun hasPermission(ctx: Context): Boolean {
        val aom = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = if (Build.VERSION.SDK_INT >= 29)
            aom.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), ctx.packageName)
        else
            @Suppress("DEPRECATION")
            aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), ctx.packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Works on a clone so the caller's Calendar is left unchanged, and returns midnight in that
     * calendar's time zone.
     */
    fun startOfDay(cal: Calendar): Long {
        val c = cal.clone() as Calendar
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    fun dayKey(millis: Long): String = dayFmt.format(Date(millis))

    /** Day key for "N midnights ago" (1 = yesterday). */
    fun dayKeyMinus(days: Int): String {
        // For example, days = 1 gives the key for yesterday and days = 0 gives today's key.
        val cal = Calendar.getInstance(); cal.add(Calendar.DAY_OF_YEAR, -days)
        return dayKey(cal.timeInMillis)
    }

    /**
     * Exact, event-stream collection from the start of the day `daysBack` days ago
     * until now. Returns (apps, unlock count, notification count) per day that had app activity.
     */
    fun collectExact(ctx: Context, daysBack: Int): Map<String, Triple<List<AppUsage>, Int, Int>> {
        val usm = ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // Starts at midnight daysBack days ago, so daysBack = 7 can produce up to 8 day keys,
        // today included.
        val start = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -daysBack)
        }.let { startOfDay(it) }
        val end = System.currentTimeMillis()

        // per-day accumulators
        val perDay = HashMap<String, HashMap<String, LongArray>>() // pkg -> [seconds, launches]
        val unlocks = HashMap<String, Int>()
        val notifs = HashMap<String, Int>()

        // Only one app is tracked as being in the foreground at a time, and null means no span is
        // open.
        var curPkg: String? = null
        var curStart = 0L
        val events = usm.queryEvents(start, end)
        val ev = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(ev)
            val day = dayKey(ev.timeStamp)
            when (ev.eventType) {
                EV_FOREGROUND -> {
                    // A repeated resume of the same package neither restarts its span nor counts
                    // another launch. The launch is counted on the day of the resume, even when
                    // the time runs on into the next day.
                    if (curPkg != ev.packageName) {
                        closeSpan(curPkg, curStart, perDay, ev.timeStamp)
                        curPkg = ev.packageName; curStart = ev.timeStamp
                        val m = perDay.getOrPut(day) { HashMap() }
                        m.getOrPut(ev.packageName) { longArrayOf(0, 0) }[1]++
                    }
                }
                EV_BACKGROUND -> {
                    // A pause from a package other than the current one is ignored, so it cannot
                    // cut off the span that is open.
                    if (curPkg == ev.packageName) { closeSpan(curPkg, curStart, perDay, ev.timeStamp); curPkg = null; curStart = 0 }
                }
                EV_SCREEN_OFF, EV_SHUTDOWN -> {
                    // Screen-off and shutdown end any open span, whatever package it belongs to.
                    closeSpan(curPkg, curStart, perDay, ev.timeStamp); curPkg = null; curStart = 0
                }
                EV_KEYGUARD_HIDDEN -> unlocks[day] = (unlocks[day] ?: 0) + 1
                EV_NOTIFICATION -> notifs[day] = (notifs[day] ?: 0) + 1
            }
        }
        // Without this step, an app still in the foreground right now would get no seconds for its
        // current session.
        closeSpan(curPkg, curStart, perDay, end) // close any open foreground at collection time

        val ownPkg = ctx.packageName
        // Only days that have app entries appear. A day with unlocks but no app activity is
        // dropped, and entries with zero seconds are removed, which can leave an empty list for a
        // day.
        return perDay.mapValues { (day, m) ->
            val apps = m.entries
                .filter { it.key != ownPkg && it.value[0] > 0 }
                .map { AppUsage(it.key, it.value[0], it.value[1].toInt(), exact = true) }
                .sortedByDescending { it.seconds }
            Triple(apps, unlocks[day] ?: 0, notifs[day] ?: 0)
        }
    }

    /** Splits a foreground span across the days it overlaps (handles past-midnight). */
    private fun closeSpan(pkg: String?, spanStart: Long, perDay: HashMap<String, HashMap<String, LongArray>>, spanEnd: Long) {
        // curStart of 0 means no span was ever opened, and spans of zero or negative length add
        // nothing.
        if (pkg == null || spanStart <= 0 || spanEnd <= spanStart) return
        var s = spanStart
        while (s < spanEnd) {
            val cal = Calendar.getInstance().apply { timeInMillis = s }
            // For example, a span from 23:30 to 00:45 gives 1800 s to the first day and then 2700
            // s to the next. Whole seconds are truncated separately in each segment.
            val nextMid = startOfDay(cal.apply { add(Calendar.DAY_OF_YEAR, 1) })
            val segEnd = minOf(spanEnd, nextMid)
            val secs = (segEnd - s) / 1000
            if (secs > 0) {
                val day = dayKey(s)
                val m = perDay.getOrPut(day) { HashMap() }
                m.getOrPut(pkg) { longArrayOf(0, 0) }[0] += secs
            }
            s = segEnd
        }
    }

    /**
     * APPROXIMATE backfill for one whole calendar day, via queryUsageStats
     * over that day's window. Marked exact=false.
     */
    fun collectApproxDay(ctx: Context, dayMillis: Long): List<AppUsage> {
        val usm = ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val s = Calendar.getInstance().apply { timeInMillis = dayMillis }
        val dayStart = startOfDay(s)
        // dayEnd is the last millisecond before the next midnight.
        val dayEnd = startOfDay(s.apply { add(Calendar.DAY_OF_YEAR, 1) }) - 1
        // If the query throws or returns null, the result is an empty list.
        val stats = runCatching {
            usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, dayStart, dayEnd)
        }.getOrNull() ?: return emptyList()
        val acc = HashMap<String, Long>()
        // The same package can appear in more than one bucket, so its seconds are added together
        // here.
        for (u in stats) {
            if (u.packageName == ctx.packageName) continue
            val secs = u.totalTimeInForeground / 1000
            if (secs > 0) acc[u.packageName] = (acc[u.packageName] ?: 0) + secs
        }
        return acc.map { AppUsage(it.key, it.value, 0, exact = false) }.sortedByDescending { it.seconds }
    }

    /**
     * One approximate yearly-bucket call over the last 2 years.
     * Per-app totals are marked exact=false.
     */
    fun yearlyEstimate(ctx: Context): List<AppUsage> {
        val usm = ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = Calendar.getInstance()
        val endMillis = now.timeInMillis
        // The window is exactly two years back from now and is not aligned to midnight.
        now.add(Calendar.YEAR, -2)
        val startMillis = now.timeInMillis
        val stats = runCatching {
            usm.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, startMillis, endMillis)
        }.getOrNull() ?: return emptyList()
        val acc = HashMap<String, Long>()
        for (u in stats) {
            if (u.packageName == ctx.packageName) continue
            val secs = u.totalTimeInForeground / 1000
            if (secs > 0) acc[u.packageName] = (acc[u.packageName] ?: 0) + secs
        }
        return acc.map { AppUsage(it.key, it.value, 0, exact = false) }.sortedByDescending { it.seconds }
    }

    /**
     * Optionally walks back 400 days approximately, then writes the
     * recent days exactly from the event stream.
     */
    fun sync(ctx: Context, deepBackfill: Boolean) {
        if (!hasPermission(ctx)) return
        val db = Db(ctx)
        if (deepBackfill) {
            // Approximate backfill for days 1 .. 400 ago.
            val cal = Calendar.getInstance()
            // Today (d = 0) is skipped, so each of the 400 past days gets one query of its own.
            for (d in 1..400) {
                val c = (cal.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -d) }
                val apps = collectApproxDay(ctx, c.timeInMillis)
                // Days with no usage are not written, and unlocks and notifications are stored as
                // 0.
                if (apps.isNotEmpty()) db.putDay(dayKey(c.timeInMillis), apps, 0, 0, exact = false)
            }
        }
        // Exact recent days, written after the backfill.
        val exact = collectExact(ctx, daysBack = 7)
        for ((day, r) in exact) db.putDay(day, r.first, r.second, r.third, exact = true)
        db.close()
    }

    fun label(ctx: Context, pkg: String): String {
        // Names that came from the fallback are cached too, so they are never looked up again.
        labelCache[pkg]?.let { return it }
        val pm = ctx.packageManager
        val name = runCatching {
            pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
        }.getOrElse { pkg.substringAfterLast('.') }
        labelCache[pkg] = name
        return name
    }

    /**
     * Nothing is ever removed from this map, so it stays filled for the life of the object.
     */
    private val labelCache = HashMap<String, String>()

    fun isSystem(ctx: Context, pkg: String): Boolean {
        return try {
            // Updated system apps count as non-system here, and a package that cannot be found
            // returns false.
            val ai = ctx.packageManager.getApplicationInfo(pkg, 0)
            (ai.flags and ApplicationInfo.FLAG_SYSTEM) != 0 &&
                (ai.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}

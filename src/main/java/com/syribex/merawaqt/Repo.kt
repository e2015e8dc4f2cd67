package com.syribex.merawaqt

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object Repo {

    /** Resolve a period id to a window: [from, to, previous from, previous to] in days back. */
    fun windowFor(period: Int): IntArray = when (period) {
        // Offsets are inclusive days back from today. Period 0 is today against yesterday; period
        // 1 spans 6..0, which is 7 days.
        0    -> intArrayOf(0, 0, 1, 1)
        1    -> intArrayOf(6, 0, 13, 7)    // last 7 days, then the 7 days before
        2    -> intArrayOf(29, 0, 59, 30)  // last 30 days, then the 30 days before
        else -> intArrayOf(364, 0, 729, 365) // last 365 days, then the 365 days before
    }

    fun load(ctx: Context, period: Int, includeSystem: Boolean): PeriodData {
        val db = Db(ctx)
        val w = windowFor(period)
        val from = Collector.dayKeyMinus(w[0])
        val to = Collector.dayKeyMinus(w[1])
        val pFrom = Collector.dayKeyMinus(w[2])
        val pTo = Collector.dayKeyMinus(w[3])

        var apps = db.appsBetween(from, to)
        var prevApps = db.appsBetween(pFrom, pTo)
        if (!includeSystem) {
            apps = apps.filter { !Collector.isSystem(ctx, it.pkg) }
            prevApps = prevApps.filter { !Collector.isSystem(ctx, it.pkg) }
        }
        val total = apps.sumOf { it.seconds }
        val prevTotal = prevApps.sumOf { it.seconds }
        val prevApp = prevApps.associateBy({ it.pkg }, { it.seconds })

        // The chart window need not match the totals window: period 3 charts 12 calendar months
        // while totals span 365 days, and period 0 charts 7 days.
        val (series, labels) = when (period) {
            1    -> Pair(dailySeriesList(db, 7), lastLabels(7))
            2    -> Pair(dailySeriesList(db, 30), lastLabels(30))
            3    -> monthlySeries(db, 12)
            else -> Pair(dailySeriesList(db, 7), lastLabels(7))
        }

        val dev = db.deviceBetween(from, to)
        val days = db.daysWithData(from, to)
        val anyApprox = apps.any { !it.exact }
        // Closed only after the last query, since the series helpers above share this connection.
        db.close()
        return PeriodData(total, prevTotal, apps, prevApp, series, labels, dev.first, dev.second, days, anyApprox, from, to)
    }

    private fun dailySeriesList(db: Db, days: Int): List<Long> {
        val from = Collector.dayKeyMinus(days - 1); val to = Collector.dayKeyMinus(0)
        val map = db.dailySeries(from, to)
        // Days with no row become 0, so the list always has exactly `days` entries, oldest first.
        return (days - 1 downTo 0).map { map[Collector.dayKeyMinus(it)] ?: 0L }
    }

    private fun lastLabels(days: Int): List<String> {
        val cal = Calendar.getInstance()
        // Over 10 days uses dates like "3 Mar", otherwise weekday names. Locale.US keeps labels
        // independent of device language.
        val f = if (days > 10) SimpleDateFormat("d MMM", Locale.US) else SimpleDateFormat("EEE", Locale.US)
        val start = (cal.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -(days - 1)) }
        return listOf(f.format(start.time), f.format(cal.time))
    }

    private fun monthlySeries(db: Db, months: Int): Pair<List<Long>, List<String>> {
        val totals = ArrayList<Long>()
        val cal = Calendar.getInstance()
        val f = SimpleDateFormat("MMM", Locale.US)
        val firstCal = (cal.clone() as Calendar).apply { add(Calendar.MONTH, -(months - 1)) }
        for (i in months - 1 downTo 0) {
            // Bounds are the first and last day of the month i months back. For example, i=1 in
            // March gives 1 Feb to 28 or 29 Feb.
            val m = (cal.clone() as Calendar).apply { add(Calendar.MONTH, -i); set(Calendar.DATE, 1) }
            val fk = Collector.dayKey(m.timeInMillis)
            val me = (m.clone() as Calendar).apply { set(Calendar.DATE, getActualMaximum(Calendar.DATE)) }
            totals.add(db.totalBetween(fk, Collector.dayKey(me.timeInMillis)))
        }
        return Pair(totals, listOf(f.format(firstCal.time), f.format(cal.time)))
    }

    /** Per-day totals for the last [n] days, oldest -> newest. */
    fun lastNDays(ctx: Context, n: Int): List<Pair<String, Long>> {
        val db = Db(ctx)
        val map = db.dailySeries(Collector.dayKeyMinus(n - 1), Collector.dayKeyMinus(0))
        db.close()
        return (n - 1 downTo 0).map { Collector.dayKeyMinus(it).let { k -> Pair(k, map[k] ?: 0L) } }
    }

    /**
     * Consecutive days (counting back from the most recent day that logged any
     * usage) that stayed at or under [goalSeconds]. A day with no recorded
     * usage doesn't count toward — and doesn't break — the streak. A day that
     * has usage AND exceeded the goal ends the streak.
     */
    fun streakUnderGoal(ctx: Context, goalSeconds: Long): Int {
        var streak = 0
        // Newest day first, capped at 120 days, so the streak never exceeds 120.
        for ((_, sec) in lastNDays(ctx, 120).reversed()) {
            if (sec == 0L) continue
            if (sec <= goalSeconds) streak++ else break
        }
        return streak
    }
}

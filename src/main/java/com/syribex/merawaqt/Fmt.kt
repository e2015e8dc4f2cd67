/*
 * Turns second counts, percent changes and timestamps into English or Urdu display text, chosen by
 * the ur flag on each call. The Urdu date functions share two name tables indexed straight from
 * Calendar fields. English dates go through SimpleDateFormat with Locale.US, and periodDateLine
 * builds its text from fullDate and shortDate.
 */
package com.syribex.merawaqt

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/*
 * Bilingual formatting. Urdu uses the natural-language forms
 * ("گھنٹے"/"منٹ"/"سیکنڈ"), e.g. "3 گھنٹے 5 منٹ"; English keeps the
 * compact forms, e.g. "3h 5m".
 */
object Fmt {

    /**
     * Leftover seconds are dropped once there is at least a minute: 3725 gives h=1 and m=2, so "1h
     * 2m". Seconds show only under 60, so 45 gives "45s".
     */
    fun hm(seconds: Long, ur: Boolean): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        return when {
            h > 0 && m > 0 -> if (ur) "$h گھنٹے ${m} منٹ" else "${h}h ${m}m"
            h > 0 -> if (ur) "$h گھنٹے" else "${h}h"
            m > 0 -> if (ur) "$m منٹ" else "${m}m"
            else -> if (ur) "$seconds سیکنڈ" else "${seconds}s"
        }
    }

    // "5:14" / "0:41"
    fun compact(seconds: Long): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        return if (h > 0) "%d:%02d".format(h, m) else "0:%02d".format(m)
    }

    /**
     * Rounds to one decimal place, formatted with the default locale, so 5400 gives 1.5.
     */
    fun hoursOnly(seconds: Long): String = "%.1f".format(seconds / 3600.0)
    fun days(seconds: Long): String = "%.1f".format(seconds / 86400.0)

    // int percent, positive = increased
    fun pct(now: Long, before: Long): Int =
        if (before <= 0L) (if (now > 0L) 100 else 0)
        else ((now - before).toDouble() / before * 100).toInt()

    // Urdu month and weekday names for the date lines.
    private val urMonths = arrayOf("جنوری", "فروری", "مارچ", "اپریل", "مئی", "جون",
        "جولائی", "اگست", "ستمبر", "اکتوبر", "نومبر", "دسمبر")
    private val urDays = arrayOf("اتوار", "پیر", "منگل", "بدھ", "جمعرات", "جمعہ", "ہفتہ")

    fun fullDate(millis: Long, ur: Boolean): String {
        val c = Calendar.getInstance().apply { timeInMillis = millis }
        return if (ur) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes urDays from Sunday;
            // MONTH is already zero-based.
            val dow = urDays[c.get(Calendar.DAY_OF_WEEK) - 1]
            val mon = urMonths[c.get(Calendar.MONTH)]
            "$dow، ${c.get(Calendar.DAY_OF_MONTH)} $mon ${c.get(Calendar.YEAR)}"
        } else
            SimpleDateFormat("EEE, d MMM yyyy", Locale.US).format(Date(millis))
    }

    fun shortDate(millis: Long, ur: Boolean): String {
        val c = Calendar.getInstance().apply { timeInMillis = millis }
        return if (ur)
            "${c.get(Calendar.DAY_OF_MONTH)} ${urMonths[c.get(Calendar.MONTH)]}"
        else SimpleDateFormat("d MMM", Locale.US).format(Date(millis))
    }

    // Period 0 shows today's full date; other periods show a "from  —  to" range ending today.
    fun periodDateLine(period: Int, ur: Boolean): String {
        val now = System.currentTimeMillis()
        return when (period) {
            0 -> fullDate(now, ur)
            else -> {
                // Going back 6, 29 or 364 days and counting today gives a range of 7, 30 or 365
                // days; any period other than 0, 1 or 2 takes the yearly range.
                val days = when (period) { 1 -> 6; 2 -> 29; else -> 364 }
                val from = now - days * 86_400_000L
                "${shortDate(from, ur)}  —  ${shortDate(now, ur)}"
            }
        }
    }
}

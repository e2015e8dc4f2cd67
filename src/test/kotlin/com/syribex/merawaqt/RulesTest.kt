/*
 * Checks the data rules directly, without screens. Collector reads usage events and Android's
 * daily figures, Db stores and sums days, and Repo builds windows, series and streaks. Fmt's text
 * formats, Prefs defaults and PDF file names are covered too. Each test starts from Seed.pinNoon,
 * day(n) turns an offset into the store's day key, and the lazy Db is opened only by tests that
 * use it.
 */
package com.syribex.merawaqt

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** The data rules the screens rest on: Collector, Db, Repo, Fmt and Prefs. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db by lazy { Db(ctx) }
    private fun day(n: Int) = Collector.dayKeyMinus(n)

    @Before fun noon() = Seed.pinNoon()

    /**
     * Installs a package with the given ApplicationInfo flags so the system checks have a package
     * to read.
     */
    private fun install(pkg: String, flags: Int) = shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; this.flags = flags }
    })

    @Test fun exactCollectionSplitsSpansAtMidnightAndLeavesOwnPackageOut() {
        Seed.grant(ctx); Seed.usage(ctx)
        val usm = shadowOf(ctx.getSystemService(UsageStatsManager::class.java))
        Seed.ev(usm, ctx.packageName, Seed.midnight(0) + 3_600_000, 1)
        Seed.ev(usm, ctx.packageName, Seed.midnight(0) + 7_200_000, 2)
        // The app's own package gets an hour of events today but never appears in the results.
        val days = Collector.collectExact(ctx, 2)
        val yesterday = days.getValue(day(1))
        val today = days.getValue(day(0))
        // 23:50 -> 00:10: ten minutes each side; the launch stays on the day it began.
        assertEquals(AppUsage(Seed.VIDEO, 1800, 2), yesterday.first.single { it.pkg == Seed.VIDEO })
        assertEquals(AppUsage(Seed.VIDEO, 600, 0), today.first.single { it.pkg == Seed.VIDEO })
        assertEquals(listOf(Seed.CHAT, Seed.VIDEO), today.first.map { it.pkg })
        // The second and third values of each day are its two device counters: 1 and 0 yesterday,
        // 2 and 3 today.
        assertEquals(1 to 0, yesterday.second to yesterday.third)
        assertEquals(2 to 3, today.second to today.third)
        assertEquals(listOf(AppUsage(Seed.CHAT, 3600, 1), AppUsage(Seed.VIDEO, 1800, 1)), days.getValue(day(2)).first)
    }

    @Test fun aDayWhoseClocksWentForwardEndsAtItsOwnMidnight() {
        // Yesterday had 23 hours: the clocks went forward at 02:00.
        val y = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val m = y.get(Calendar.MONTH)
        // The zone starts summer time at 02:00 on yesterday's date and ends it six months later,
        // so yesterday is 23 hours long.
        TimeZone.setDefault(SimpleTimeZone(TimeZone.getDefault().rawOffset, "Forward",
            m, y.get(Calendar.DAY_OF_MONTH), 0, 7_200_000, (m + 6) % 12, 1, 0, 7_200_000))
        Seed.grant(ctx)
        val usm = shadowOf(ctx.getSystemService(UsageStatsManager::class.java))
        // Ten minutes either side of today's midnight give 600 s to each day. That holds only if
        // yesterday ends at today's midnight, not 24 h after it began.
        Seed.ev(usm, Seed.VIDEO, Seed.midnight(0) - 600_000, 1)
        Seed.ev(usm, Seed.VIDEO, Seed.midnight(0) + 600_000, 2)
        val days = Collector.collectExact(ctx, 1)
        assertEquals(600L to 600L, days.getValue(day(1)).first.single().seconds to days.getValue(day(0)).first.single().seconds)
        // An Android daily figure that starts after today's midnight must not count toward
        // yesterday's estimate.
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(Seed.NEWS)
            .setFirstTimeStamp(Seed.midnight(0) + 1_800_000).setLastTimeStamp(Seed.midnight(0) + 2_400_000)
            .setTotalTimeInForeground(600_000).build())
        assertTrue(Collector.collectApproxDay(ctx, Seed.midnight(1)).isEmpty())
    }

    @Test fun androidsOwnFiguresAreEstimates() {
        Seed.grant(ctx); Seed.usage(ctx)
        // Android's daily totals come back with exact = false: 5400 s of News for the day ten
        // back, and nothing for the day before it.
        assertEquals(listOf(AppUsage(Seed.NEWS, 5400, 0, exact = false)), Collector.collectApproxDay(ctx, Seed.midnight(10) + 1))
        assertTrue(Collector.collectApproxDay(ctx, Seed.midnight(11)).isEmpty())
        // The yearly estimate lists Chat's 360 000 s and News's 180 000 s, both marked inexact.
        assertEquals(listOf(AppUsage(Seed.CHAT, 360_000, 0, false), AppUsage(Seed.NEWS, 180_000, 0, false)),
            Collector.yearlyEstimate(ctx))
    }

    @Test fun syncNeedsUsageAccessAndBackfillsOnlyWhenDeep() {
        // Without usage access even a deep sync stores nothing. With access, a shallow sync
        // reaches back two days and a deep one reaches the first seeded day, ten back.
        Seed.grant(ctx, false); Seed.usage(ctx)
        assertFalse(Collector.hasPermission(ctx))
        Collector.sync(ctx, true)
        assertNull(db.earliestDay())
        Seed.grant(ctx)
        Collector.sync(ctx, false)
        assertEquals(day(2), db.earliestDay())
        Collector.sync(ctx, true)
        assertEquals(day(10), db.earliestDay())
    }

    @Test fun systemAppsAndLabels() {
        install("com.example.os", ApplicationInfo.FLAG_SYSTEM)
        install("com.example.updated", ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        assertTrue(Collector.isSystem(ctx, "com.example.os"))
        // A system app updated by the user is not counted as system, and neither is a missing
        // package, whose label here falls back to missing.
        assertFalse(Collector.isSystem(ctx, "com.example.updated"))
        assertFalse(Collector.isSystem(ctx, "com.example.missing"))
        assertEquals("missing", Collector.label(ctx, "com.example.missing"))
    }

    @Test fun exactDayReplacesAndEstimateNeverOverwritesIt() {
        db.putDay(day(0), listOf(AppUsage("a", 100, 1), AppUsage("b", 50, 1)), 4, 5, exact = true)
        // A second exact write for a day replaces the first in full: b is gone, and the
        // zero-second row is not kept.
        db.putDay(day(0), listOf(AppUsage("a", 200, 2), AppUsage("z", 0, 0)), 6, 7, exact = true)
        // An estimate never overwrites a day stored as exact.
        db.putDay(day(0), listOf(AppUsage("c", 999, 0, false)), 0, 0, exact = false)
        assertEquals(listOf(AppUsage("a", 200, 2)), db.appsBetween(day(0), day(0)))
        assertEquals(6 to 7, db.deviceBetween(day(0), day(0)))
        db.putDay(day(1), listOf(AppUsage("a", 10, 0, false)), 0, 0, exact = false)
        // A later estimate replaces an earlier one for the same day, so the sum is 200 + 20 = 220,
        // not 230. A range that includes any estimated day is marked inexact.
        db.putDay(day(1), listOf(AppUsage("a", 20, 0, false)), 0, 0, exact = false)
        assertEquals(listOf(AppUsage("a", 220, 2, exact = false)), db.appsBetween(day(1), day(0)))
    }

    @Test fun rangeQueries() {
        // An empty store gives null, 0 and (0, 0) instead of failing.
        assertNull(db.earliestDay())
        assertEquals(0L, db.totalBetween(day(9), day(0)))
        assertEquals(0 to 0, db.deviceBetween(day(9), day(0)))
        db.putDay(day(5), listOf(AppUsage("a", 100, 1)), 1, 2, exact = true)
        db.putDay(day(2), listOf(AppUsage("a", 30, 1), AppUsage("b", 70, 3)), 3, 4, exact = true)
        // A day with device counts but no apps still adds to the counters. dailySeries and
        // daysWithData skip it, while deviceBetween adds its 9 and 9.
        db.putDay(day(1), emptyList(), 9, 9, exact = true)
        assertEquals(100L, db.totalBetween(day(2), day(0)))
        assertEquals(mapOf(day(5) to 100L, day(2) to 100L), db.dailySeries(day(9), day(0)))
        assertEquals(mapOf(day(2) to 30L), db.appDailySeries("a", day(3), day(0)))
        // Counters are summed over day 2 and day 1: 3 + 9 = 12 and 4 + 9 = 13.
        assertEquals(12 to 13, db.deviceBetween(day(2), day(0)))
        assertEquals(2, db.daysWithData(day(9), day(0)))
        assertEquals(day(5), db.earliestDay())
        // Rows hold day, package, seconds, launches and the exact flag as strings, with exact
        // stored as 1.
        assertEquals(listOf(day(2), "b", "70", "3", "1"), db.allRows()[1].toList())
        db.wipe()
        assertTrue(db.allRows().isEmpty())
    }

    @Test fun repoWindowsSeriesAndSystemFilter() {
        install("com.example.os", ApplicationInfo.FLAG_SYSTEM)
        db.putDay(day(0), listOf(AppUsage("a", 300, 1), AppUsage("com.example.os", 50, 1)), 0, 0, true)
        db.putDay(day(6), listOf(AppUsage("a", 100, 1)), 0, 0, true)
        db.putDay(day(7), listOf(AppUsage("a", 40, 1)), 0, 0, true)
        // With system apps left out, today's 300 plus the 100 from six days back give 400. The 40
        // from seven days back falls into the previous week.
        val week = Repo.load(ctx, 1, false)
        assertEquals(400L to 40L, week.total to week.prevTotal)
        assertEquals(7, week.series.size)
        assertEquals(100L, week.series.first())
        assertEquals(2, week.daysCovered)
        // With system apps included, today's total becomes 300 + 50 = 350.
        assertEquals(350L, Repo.load(ctx, 0, true).total)
        // Period 3 covers the day keys from 364 back to today, in 12 series points.
        val year = Repo.load(ctx, 3, true)
        assertEquals(12, year.series.size)
        assertEquals(day(364) to day(0), year.from to year.to)
        // lastNDays(8) starts at the day seven back.
        assertEquals(Repo.lastNDays(ctx, 8).first(), day(7) to 40L)
    }

    @Test fun streakSkipsEmptyDaysAndEndsOverGoal() {
        db.putDay(day(0), listOf(AppUsage("a", 100, 1)), 0, 0, true)
        db.putDay(day(2), listOf(AppUsage("a", 150, 1)), 0, 0, true)
        db.putDay(day(3), listOf(AppUsage("a", 151, 1)), 0, 0, true)
        db.putDay(day(4), listOf(AppUsage("a", 10, 1)), 0, 0, true)
        // The goal is compared directly with stored seconds. Today's 100 counts, the empty day
        // before is skipped, and day 2's 150 counts because equal is allowed. Day 3's 151 then
        // ends the streak at 2. A goal of 99 already fails on today, giving 0.
        assertEquals(2, Repo.streakUnderGoal(ctx, 150))
        assertEquals(0, Repo.streakUnderGoal(ctx, 99))
    }

    @Test fun formats() {
        // Fmt.hm drops zero minutes and shows bare seconds for anything under a minute.
        assertEquals("1h 2m", Fmt.hm(3723, false))
        assertEquals("1 گھنٹے 2 منٹ", Fmt.hm(3723, true))
        assertEquals("2h", Fmt.hm(7200, false))
        assertEquals("5 منٹ", Fmt.hm(300, true))
        assertEquals("45s", Fmt.hm(45, false))
        // compact is hours:minutes, so 2460 s is 0:41 and 18 240 s is 5:04.
        assertEquals("0:41", Fmt.compact(2460))
        assertEquals("5:04", Fmt.compact(18_240))
        // hoursOnly and days give one decimal: 5400 s is 1.5 hours and 43 200 s is 0.5 days.
        assertEquals("1.5", Fmt.hoursOnly(5400))
        assertEquals("0.5", Fmt.days(43_200))
        // From a zero base, pct gives 100 for any rise and 0 for no change. Otherwise it is the
        // change over the base, so 50 against 100 is -50.
        assertEquals(listOf(0, 100, -50, 25), listOf(Fmt.pct(0, 0), Fmt.pct(5, 0), Fmt.pct(50, 100), Fmt.pct(125, 100)))
        val wednesday = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 16, 12, 0) }.timeInMillis
        assertEquals("بدھ، 16 دسمبر 2026", Fmt.fullDate(wednesday, true))
        assertEquals("Wed, 16 Dec 2026", Fmt.fullDate(wednesday, false))
        assertEquals("16 دسمبر", Fmt.shortDate(wednesday, true))
        val now = System.currentTimeMillis()
        // The period 2 date line runs from 29 days back to today.
        assertEquals("${Fmt.shortDate(now - 29 * 86_400_000L, false)}  —  ${Fmt.shortDate(now, false)}",
            Fmt.periodDateLine(2, false))
    }

    @Test fun urduIsTheDefaultOnlyOnce() {
        // A fresh store reads Urdu as on and the goal as 180 minutes, and each keeps whatever
        // value is set.
        assertTrue(Prefs.urdu(ctx))
        Prefs.setUrdu(ctx, false)
        assertFalse(Prefs.urdu(ctx))
        assertEquals(180, Prefs.goalMinutes(ctx))
        Prefs.setGoalMinutes(ctx, 45)
        assertEquals(45, Prefs.goalMinutes(ctx))
    }

    @Test fun pdfFileNames() {
        // Period 1 names a Week file with a year-month-day date, and period 9 gets the Report
        // prefix.
        assertTrue(PdfReport.fileName(false, 1).matches(Regex("MeraWaqt_Week_\\d{4}-\\d\\d-\\d\\d\\.pdf")))
        assertTrue(PdfReport.fileName(true, 9).startsWith("MeraWaqt_Report_"))
    }
}

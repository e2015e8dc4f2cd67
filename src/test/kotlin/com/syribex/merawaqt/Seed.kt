package com.syribex.merawaqt

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** Usage data put into Robolectric's usage-stats service, as a phone would hold it. */
object Seed {
    const val CHAT = "com.example.chat"
    const val VIDEO = "com.example.video"
    const val NEWS = "com.example.news"
    private const val HOUR = 3_600_000L

    /** A time zone in which it is now about noon, so "today" always has twelve hours behind it. */
    fun pinNoon() {
        val now = System.currentTimeMillis()
        TimeZone.setDefault(SimpleTimeZone((12 * HOUR - now % (24 * HOUR)).toInt(), "Noon"))
    }

    fun midnight(daysAgo: Int): Long =
        Collector.startOfDay(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) })

    /** Usage access as the user left it; a phone starts at MODE_DEFAULT (not granted). */
    fun grant(ctx: Context, allowed: Boolean = true) = shadowOf(ctx.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), ctx.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_DEFAULT)

    private fun install(ctx: Context, pkg: String, label: String) =
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })

    /**
     * Chat: 1 h two days ago, 20 min yesterday, 1 h today. Video: 30 min two days ago, 20 min
     * yesterday and a span from 23:50 yesterday to 00:10 today (days: 1:30, 0:50, 1:10). Unlocks 1 yesterday, 2 today; 3 notifications today.
     * Android's approximate daily figure: News 1.5 h ten days ago; yearly: Chat 100 h, News 50 h.
     */
    fun usage(ctx: Context) {
        install(ctx, CHAT, "Chat"); install(ctx, VIDEO, "Video"); install(ctx, NEWS, "News")
        val usm = shadowOf(ctx.getSystemService(UsageStatsManager::class.java))
        fun span(pkg: String, from: Long, to: Long) { ev(usm, pkg, from, 1); ev(usm, pkg, to, 2) }
        span(CHAT, midnight(2) + 10 * HOUR, midnight(2) + 11 * HOUR)
        span(VIDEO, midnight(2) + 14 * HOUR, midnight(2) + 14 * HOUR + HOUR / 2)
        span(CHAT, midnight(1) + 9 * HOUR, midnight(1) + 9 * HOUR + HOUR / 3)
        span(VIDEO, midnight(1) + 9 * HOUR + HOUR / 2, midnight(1) + 9 * HOUR + HOUR / 2 + HOUR / 3)
        ev(usm, "android", midnight(1) + 8 * HOUR, 18)
        span(VIDEO, midnight(0) - HOUR / 6, midnight(0) + HOUR / 6)
        span(CHAT, midnight(0) + 8 * HOUR, midnight(0) + 9 * HOUR)
        for (i in 1..2) ev(usm, "android", midnight(0) + 7 * HOUR + i, 18)
        for (i in 1..3) ev(usm, CHAT, midnight(0) + 10 * HOUR + i, 12)
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats(NEWS, midnight(10) + HOUR, 3 * HOUR / 2))
        usm.addUsageStats(UsageStatsManager.INTERVAL_YEARLY, stats(CHAT, midnight(300), 100 * HOUR))
        usm.addUsageStats(UsageStatsManager.INTERVAL_YEARLY, stats(NEWS, midnight(300), 50 * HOUR))
    }

    fun ev(usm: org.robolectric.shadows.ShadowUsageStatsManager, pkg: String, t: Long, type: Int) =
        usm.addEvent(EventBuilder.buildEvent().setPackage(pkg).setTimeStamp(t).setEventType(type).build())

    private fun stats(pkg: String, first: Long, fg: Long) = UsageStatsBuilder.newBuilder().setPackageName(pkg)
        .setFirstTimeStamp(first).setLastTimeStamp(first + HOUR).setTotalTimeInForeground(fg).build()
}

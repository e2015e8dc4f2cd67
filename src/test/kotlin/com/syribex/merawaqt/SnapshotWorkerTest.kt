/*
 * Runs SnapshotWorker directly against the usage that Seed puts into Robolectric, with access
 * granted and local time pinned near noon, then reads the stored days back through Db to check the
 * outcome.
 */
package com.syribex.merawaqt

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SnapshotWorkerTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun seed() {
        Seed.pinNoon(); Seed.grant(ctx); Seed.usage(ctx)
    }

    private fun run() = runBlocking { TestListenableWorkerBuilder<SnapshotWorker>(ctx).build().doWork() }

    @Test fun storesTheRecentDaysExactlyWithoutBackfill() {
        assertEquals(Result.success(), run())
        val db = Db(ctx)
        // 4200 s is today's 70 minutes: Chat's hour plus the 10 minutes of Video's span after
        // midnight, its other 10 minutes counting for yesterday.
        assertEquals(4200L, db.totalBetween(Collector.dayKeyMinus(0), Collector.dayKeyMinus(0)))
        assertTrue(db.appsBetween(Collector.dayKeyMinus(0), Collector.dayKeyMinus(0)).all { it.exact })
        // The earliest stored day is two days back, the oldest seeded event, so the ten-day-old
        // daily figure and the yearly figures add no older days.
        assertEquals(Collector.dayKeyMinus(2), db.earliestDay())
        db.close()
    }

    @Test fun asksForRetryWhenTheSyncFails() {
        ctx.getDatabasePath("merawaqt.db").mkdirs() // a database that cannot be opened
        assertEquals(Result.retry(), run())
    }
}

package com.syribex.merawaqt

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun english() {
        Seed.pinNoon()
        Prefs.urdu(ctx); Prefs.setUrdu(ctx, false)
    }

    private fun start(grant: Boolean): ActivityScenario<MainActivity> {
        Seed.grant(ctx, grant)
        if (grant) Seed.usage(ctx)
        rule.mainClock.autoAdvance = false
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("بِسْمِ اللهِ الرَّحْمٰنِ الرَّحِيْمِ").assertExists()
        rule.mainClock.advanceTimeBy(7_500)
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("بِسْمِ اللهِ الرَّحْمٰنِ الرَّحِيْمِ").assertDoesNotExist()
        if (grant) rule.waitUntil(10_000) { rule.onAllNodesWithText("No data yet for this period.").fetchSemanticsNodes().isEmpty() }
        println(rule.onRoot().printToString(100))
        return scenario
    }

    @Test fun startShowsSplashThenPermissionScreenAndSchedulesSnapshot() {
        val scenario = start(grant = false)
        rule.onNodeWithText("Permission needed").assertExists()
        rule.onNodeWithText("Open settings & allow").performClick()
        scenario.onActivity {
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(it).nextStartedActivity.action)
        }
        val work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("merawaqt_snapshot").get()
        assertEquals(1, work.size)
    }

    @Test fun grantedShowsToday() {
        start(grant = true)
        rule.onNodeWithText("Today's screen time").assertExists()
        rule.onNodeWithText("1h 10m").assertExists()
    }
}

/*
 * Drives the whole app through MainActivity under Robolectric, with permission state and usage
 * events from Seed and the clock fixed by Seed.pinNoon. Each test calls start first, which
 * launches the activity and steps the Compose main clock through the two splash texts. Every
 * helper that touches scenario therefore has to run after start. Screens are reached by clicking
 * their visible labels and checked by exact text. Outgoing intents are read from the activity's
 * Robolectric shadow, and saved choices straight from Prefs.
 */
package com.syribex.merawaqt

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import java.util.concurrent.TimeUnit
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Every screen, run from MainActivity as Android starts it, on the usage data of [Seed]. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MainActivityTest {
    /**
     * The empty rule launches no activity of its own; it finds the Compose content of the activity
     * started in start.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Set only by start, so peek, started and savePdfAnswered fail if they are called before it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun english() {
        Seed.pinNoon()
        // Every test begins in English, which is why the texts asserted below are English ones.
        Prefs.urdu(ctx); Prefs.setUrdu(ctx, false)
    }

    /**
     * Auto-advance is switched off so the first splash text can be seen at time zero. After 3.5 s
     * the second text shows, and 4 s later it is gone. Without permission the permission screen is
     * left open; with it, start waits for the Today heading.
     */
    private fun start(grant: Boolean) {
        Seed.grant(ctx, grant)
        if (grant) Seed.usage(ctx)
        rule.mainClock.autoAdvance = false
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("بِسْمِ اللهِ الرَّحْمٰنِ الرَّحِيْمِ").assertExists()
        rule.mainClock.advanceTimeBy(3_500)
        rule.onNodeWithText("اسی سوال سے آغاز کیجیے").assertExists()
        rule.mainClock.advanceTimeBy(4_000)
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("اسی سوال سے آغاز کیجیے").assertDoesNotExist()
        if (grant) waitFor("Today's screen time")
    }

    /**
     * Waits up to 10 s for at least one node with exactly this text, for screens that fill in
     * after loading.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * onNodeWithText expects a single match, so each text passed here must appear exactly once.
     * Repeated texts are counted with onAllNodesWithText instead.
     */
    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun scrollClick(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Looks at the next started intent without taking it off the queue, so a later started() still
     * gets it.
     */
    private fun peek(): Intent? {
        var next: Intent? = null
        scenario.onActivity { next = shadowOf(it).peekNextStartedActivity() }
        return next
    }

    /**
     * Takes the next started intent off the queue and fails if none was started.
     */
    private fun started(): Intent {
        var next: Intent? = null
        scenario.onActivity { next = shadowOf(it).nextStartedActivity }
        return next!!
    }

    @Test fun startShowsSplashThenPermissionScreenAndSchedulesSnapshot() {
        start(grant = false)
        shows("Permission needed", "Mera Waqt", "Where your hours go")
        click("Open settings & allow")
        // Without access the button opens the usage access settings. The snapshot work is already
        // enqueued as unique periodic work repeating every 6 hours.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().action)
        val work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("merawaqt_snapshot").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(TimeUnit.HOURS.toMillis(6), work.periodicityInfo!!.repeatIntervalMillis)
    }

    @Test fun grantSyncsOnceDeepThenTodayShowsTheDay() {
        start(grant = true)
        assertTrue(Prefs.backfilled(ctx))
        // Today's 1h 10m against yesterday's 50m is 4200/3000, shown as ▲ 40%. Chat's 1h against
        // 20m is ▲ 200%. Video's 10m against 30m is -66.7%, shown as ▼ 66%.
        shows("1h 10m", "▲ 40% more than before  (vs yesterday)", "Unlocks", "Notifications", "3", "Trend",
            "Chat", "▲ 200%", "1h", "Opens 1 · Avg per open 1:00", "Video", "▼ 66%", "10m", "Save report as PDF")
        // The text 2 appears on two nodes, so it is counted rather than checked with shows.
        assertEquals(2, rule.onAllNodesWithText("2").fetchSemanticsNodes().size)
    }

    @Test fun permissionIsCheckedAgainWhenTheTabChanges() {
        start(grant = false)
        // Access granted after start must be noticed on the next tab change, without a restart.
        Seed.grant(ctx)
        click("Goal")
        waitFor("Daily screen time goal")
    }

    @Test fun headerSwitchesLanguageMirrorsLayoutAndRefreshes() {
        start(grant = true)
        click("اردو")
        waitFor("آج کا سکرین ٹائم")
        assertTrue(Prefs.urdu(ctx))
        val title = rule.onNodeWithText("میرا وقت").fetchSemanticsNode().boundsInRoot
        val switch = rule.onNodeWithText("English").fetchSemanticsNode().boundsInRoot
        // In right-to-left layout the title sits to the right of the language switch, the reverse
        // of English.
        assertTrue("title right of the switch in Urdu", title.left > switch.right)
        click("English")
        waitFor("Today's screen time")
        assertFalse(Prefs.urdu(ctx))
        val usm = shadowOf(ctx.getSystemService(UsageStatsManager::class.java))
        // Two News events 1 200 000 ms apart add 20 minutes at 11:00, so after refresh today reads
        // 1h 30m instead of 1h 10m.
        Seed.ev(usm, Seed.NEWS, Seed.midnight(0) + 11 * 3_600_000L, 1)
        Seed.ev(usm, Seed.NEWS, Seed.midnight(0) + 11 * 3_600_000L + 1_200_000, 2)
        // The clock is paused for one frame so the indeterminate progress indicator shown while
        // refreshing can be caught before the sync ends.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithContentDescription("Refresh").performClick()
        rule.mainClock.advanceTimeByFrame()
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        rule.mainClock.autoAdvance = true
        waitFor("1h 30m")
        shows("News")
    }

    @Test fun reportComparesDayWeekAndMonth() {
        start(grant = true)
        click("Report")
        // This week's 3h 30m against the previous week's 1h 30m is ▲ 2h, and 12600/5400 = 2.33 is
        // shown as ▲ 133%.
        waitFor("Last 7 days — screen time")
        // News's 1h 30m ten days ago is the previous week.
        shows("3h 30m", "▲ 2h", "Increased", "▲ 133% more than before  (vs previous period)", "1:10")
        click("Day")
        // The Day view compares today's 1h 10m with yesterday's 50m, a 20-minute rise.
        waitFor("▲ 20m")
        shows("Today's screen time", "Biggest reduction: Video · 20m", "Biggest increase: Chat · 40m")
        click("Month")
        // The 30-day window holds all 5h of seeded use, including the News day, which is marked as
        // an estimate.
        waitFor("5h")
        shows("Last 30 days — screen time", "News", "estimate", L(false).historyNote)
    }

    @Test fun realityUsesTheLargerYearlyEstimateAndShares() {
        start(grant = true)
        click("Reality")
        // The 150.0 hours come from the yearly estimate: Chat's 360 000 s is 100 h, about 4.2 days
        // at 100/24, and News adds 180 000 s, which is 50 h.
        waitFor("6.3 days of your life")
        shows("150.0 hours", "Biggest single app", "100.0 hours = 4.2 days of your life",
            "6.2 days of your life", "15.2 days of your life per year", "News")
        scrollClick("Share this")
        // Sharing wraps an ACTION_SEND text intent in a chooser, and the inner intent is read from
        // EXTRA_INTENT.
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("• Chat: 100.0h"))
    }

    @Test fun goalSliderSavesAndRecountsTheStreak() {
        start(grant = true)
        click("Goal")
        waitFor("4/4")
        // With the 180-minute default goal the streak reads 4/4. The best day is yesterday's 50m
        // and the heaviest is the 1h 30m ten days back.
        shows("3h", "1:15", "Last 30 days vs goal", "Best day: ${Collector.dayKeyMinus(1)} · 50m",
            "Heaviest day: ${Collector.dayKeyMinus(10)} · 1h 30m")
        // SetProgress with 60 moves the slider to 60, which is saved as a 60-minute goal. The
        // streak is then recounted to 1/4 and the 4/4 text disappears.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(60f) }
        waitFor("1/4")
        shows("1h")
        assertEquals(60, Prefs.goalMinutes(ctx))
        assertEquals(0, rule.onAllNodesWithText("4/4").fetchSemanticsNodes().size)
    }

    @Test fun settingsSaveChoicesAndExportCsv() {
        start(grant = true)
        click("Settings")
        waitFor("Recorded since: ${Collector.dayKeyMinus(10)}")
        shows(L(false).privacy, L(false).historyNote)
        // The test relies on switch order: index 1 toggles dark mode and index 2 toggles showing
        // system apps.
        val switches = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ToggleableState))
        switches[1].performClick()
        switches[2].performClick()
        rule.waitForIdle()
        assertTrue(Prefs.dark(ctx))
        assertTrue(Prefs.showSystem(ctx))
        scrollClick("Export all data (CSV)")
        // The export finishes asynchronously, so peek is polled until an intent appears, and then
        // started() takes it.
        rule.waitUntil(5_000) { peek() != null }
        @Suppress("DEPRECATION") val send = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", send.type)
        val csv = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
        // CSV columns are day, package, seconds, launches and an exact flag. The estimated News
        // day ten back is 5400 s with 0 launches and exact 0.
        assertEquals("day,pkg,sec,launches,exact", csv[0])
        assertTrue(csv.contains("${Collector.dayKeyMinus(10)},${Seed.NEWS},5400,0,0"))
        scrollClick("Open settings & allow")
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().action)
    }

    @Test fun aboutShowsItsBlocksAndGoesBack() {
        start(grant = true)
        click("Settings")
        scrollClick("About this app")
        shows("Why this app was built", "وَالْعَصْرِ \u06de إِنَّ الْإِنسَانَ لَفِي خُسْرٍ",
            "Two blessings in which many people are deceived: health and free time.")
        rule.onNodeWithText("Take account of yourselves", substring = true).assertExists()
        // Back returns to Settings, whose Dark mode row shows again while the About text is gone.
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Dark mode")
        rule.onNodeWithText("Why this app was built").assertDoesNotExist()
    }

    /**
     * Opens the PDF language dialog and picks a language. It then checks the create-document
     * request and answers it with resultCode and a Uri for file.
     */
    private fun savePdfAnswered(resultCode: Int, file: File, urdu: Boolean) {
        scrollClick("Save report as PDF")
        shows("Report language")
        // The header's language switch reads "اردو" too; the dialog's button comes last.
        rule.onAllNodesWithText(if (urdu) "اردو" else "English").onLast().performClick()
        scenario.onActivity {
            val ask = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, ask.action)
            // The suggested file name is PdfReport.fileName for the chosen language and period 0.
            assertEquals(PdfReport.fileName(urdu, 0), ask.getStringExtra(Intent.EXTRA_TITLE))
            shadowOf(it).receiveResult(ask, resultCode, Intent().setData(Uri.fromFile(file)))
        }
    }

    /**
     * Native graphics mode is needed so the report is drawn into real pixels.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savePdfWritesTheReportToThePickedDocument() {
        start(grant = true)
        // The temp file is deleted first, so only the save can create it again.
        val file = File.createTempFile("report", ".pdf").apply { delete() }
        savePdfAnswered(Activity.RESULT_OK, file, urdu = true)
        waitFor("PDF saved")
        // The file must start with the PDF signature and hold one page, whose single image is the
        // rendered report.
        assertEquals("%PDF", file.readBytes().copyOf(4).decodeToString())
        Loader.loadPDF(file).use { pdf ->
            assertEquals(1, pdf.numberOfPages)
            val res = pdf.getPage(0).resources
            val picture = (res.getXObject(res.xObjectNames.single()) as PDImageXObject).image
            assertEquals(0x1F6FEB, picture.getRGB(10, 10) and 0xFFFFFF) // the blue header band
            // The Urdu title is white text at the right of the band, from y = 24.
            val white = (0 until picture.width).filter { x ->
                (24 until 54).any { y -> picture.getRGB(x, y) and 0xFFFFFF == 0xFFFFFF }
            }
            assertTrue(white.isNotEmpty() && white.min() > picture.width / 2)
            // The first app's name ends over the right end of its bar (128 to 521), next to its icon.
            val bar = (470 until picture.height).first { y -> picture.getRGB(300, y) and 0xFFFFFF == 0x1F6FEB }
            // bar is the first row from 470 where x = 300 has the band colour. The name must then
            // have a dark pixel, red below 64, between x 440 and 520 in the 14 rows ending 4 above
            // the bar.
            assertTrue((440 until 521).any { x -> (bar - 18 until bar - 4).any { y -> (picture.getRGB(x, y) shr 16 and 0xFF) < 64 } })
        }
        rule.mainClock.autoAdvance = false
        // The saved message must be gone 2.7 s later.
        rule.mainClock.advanceTimeBy(2_700)
        rule.onNodeWithText("PDF saved").assertDoesNotExist()
    }

    @Test fun cancelledSaveDialogWritesNothing() {
        start(grant = true)
        // A cancelled picker must leave the deleted file absent and show neither the saved nor the
        // failure message.
        val file = File.createTempFile("report", ".pdf").apply { delete() }
        savePdfAnswered(Activity.RESULT_CANCELED, file, urdu = false)
        rule.waitForIdle()
        assertFalse(file.exists())
        rule.onNodeWithText("PDF saved").assertDoesNotExist()
        rule.onNodeWithText("Could not save the PDF").assertDoesNotExist()
    }
}

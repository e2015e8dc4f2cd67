/*
 * Launches MainActivity under Robolectric after the clock, usage access and seed data are set,
 * since the screen reads them as it starts. It then waits for the chosen tab's label, taps it when
 * access was granted, and waits for loading to end before printing every text node and drawing the
 * window to target/screen.png.
 */
package com.syribex.merawaqt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): MainActivity under Robolectric as Android starts it. Waits out the
 * splash, prints the screen's text and writes target/screen.png. -Dgrant=true grants usage access
 * and seeds a few days of usage first; -Dtab=0..4 picks the tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val ctx: Context = ApplicationProvider.getApplicationContext()
        val grant = System.getProperty("grant") == "true"
        Seed.pinNoon()
        // Access is set on every run, so without -Dgrant it is explicitly MODE_DEFAULT.
        Seed.grant(ctx, grant)
        if (grant) Seed.usage(ctx)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Labels come from L in the saved language, so the wait matches the language Prefs holds;
        // a tab index outside 0..4 throws, and a missing or non-numeric one gives 0.
        val l = L(Prefs.urdu(ctx))
        val tab = listOf(l.today, l.report, l.reality, l.goal, l.settings)[System.getProperty("tab")?.toIntOrNull() ?: 0]
        rule.waitUntil(20_000) { rule.onAllNodesWithText(tab).fetchSemanticsNodes().isNotEmpty() }
        // Without access the label is only waited for, not tapped.
        if (grant) rule.onNodeWithText(tab).performClick()
        rule.waitUntil(10_000) {
            // An indeterminate progress indicator marks work still loading; the wait ends once
            // none remains, for up to 10 s.
            rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        // The unmerged tree is used so text inside merged nodes prints one node per line, each
        // node's strings joined by spaces.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { println(it.config[SemanticsProperties.Text].joinToString(" ")) }
        scenario.onActivity {
            val root = it.window.decorView
            // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw
            // fill it with real pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        println("screenshot: target/screen.png")
    }
}

/*
 * Calls the PDF save pieces, the Urdu option button and the loaders for the reality, year and
 * 30-day views directly, without going through the screens. Before each test, Seed's usage is
 * deep-synced into the app's store. The PDF tests check both the file written and the Compose
 * state flags that these pieces change.
 */
package com.syribex.merawaqt

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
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

/** The public pieces that nothing in the app calls yet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class PiecesTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun seed() {
        Seed.pinNoon(); Seed.grant(ctx); Seed.usage(ctx)
        // The deep sync stores every seeded day, so Repo.load and the loaders find data.
        Collector.sync(ctx, true)
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedDocumentGetsThePdfAndTheLanguagePromptCloses() {
        val file = File.createTempFile("picked", ".pdf")
        val askLang = mutableStateOf(true)
        // Builds a handler for period 0 with the given coroutine scope, using askLang as the
        // language prompt flag.
        fun handler(scope: kotlinx.coroutines.CoroutineScope) = PdfUriPickedHandler(Repo.load(ctx, 0, false), scope,
            L(false), ctx, "Today", false, mutableStateOf(true), askLang)
        // A null Uri still closes the language prompt but writes nothing, so the file stays empty.
        handler(kotlinx.coroutines.GlobalScope).invoke(null)
        assertFalse(askLang.value)
        assertEquals(0L, file.length())
        askLang.value = true
        // The runBlocking scope makes the write finish before the file is read.
        runBlocking { handler(this).invoke(Uri.fromFile(file)) }
        assertFalse(askLang.value)
        assertEquals("%PDF", file.readBytes().copyOf(4).decodeToString())
    }

    @Test fun unwritableDocumentSaysThePdfFailed() {
        val toast = mutableStateOf<String?>(null)
        runBlocking {
            // A content Uri with no provider behind it cannot be opened, so the failure text ends
            // up in toast.
            savePdfAndToast(L(false), ctx, Uri.parse("content://nowhere/report.pdf"), "Today",
                Repo.load(ctx, 0, false), false, mutableStateOf(false), toast)
        }
        assertEquals("Could not save the PDF", toast.value)
    }

    @Test fun urduOptionClosesThePromptAndOpensTheSaver() {
        val chosenUrdu = mutableStateOf(false)
        val askLang = mutableStateOf(true)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity {
            it.setContent {
                // The activity's content is replaced by the button alone, with a real
                // create-document launcher so the started intent can be inspected.
                val saver = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) {}
                UrduPdfOptionButton(saver, 2, chosenUrdu, askLang)
            }
        }
        rule.onNodeWithText("Export PDF").performClick()
        // One click records Urdu, closes the prompt and asks for a document named for Urdu and
        // period 2.
        assertTrue(chosenUrdu.value)
        assertFalse(askLang.value)
        scenario.onActivity {
            val ask = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, ask.action)
            assertEquals(PdfReport.fileName(true, 2), ask.getStringExtra(Intent.EXTRA_TITLE))
        }
    }

    @Test fun yearDataEstimateAndLastThirtyDaysLeaveSystemAppsOutWhenAsked() {
        // News is installed as a system app, so passing false drops it from the reality list while
        // true keeps it.
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
            packageName = Seed.NEWS
            applicationInfo = ApplicationInfo().apply { packageName = Seed.NEWS; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        assertEquals(listOf(Seed.CHAT, Seed.NEWS), runBlocking { realityAppUsage(ctx, true) }.map { it.pkg })
        assertEquals(listOf(Seed.CHAT), runBlocking { realityAppUsage(ctx, false) }.map { it.pkg })
        val year = runBlocking { loadPeriodData(ctx, true) }
        // The year holds all 18 000 s seeded, spread over 12 series entries.
        assertEquals(18_000L, year.total)
        assertEquals(12, year.series.size)
        val days = runBlocking { lastThirtyDays(ctx) }
        assertEquals(30, days.size)
        // Thirty day entries end with today's 4200 s.
        assertEquals(Collector.dayKeyMinus(0) to 4200L, days.last())
    }
}

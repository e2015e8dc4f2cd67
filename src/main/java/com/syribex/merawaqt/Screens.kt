/*
 * Renders the app's usage screens in Compose: per-period stats, a tabbed report with a
 * previous-period comparison, a life-in-days view and a daily-goal view. Each screen loads its
 * data on the IO dispatcher inside a LaunchedEffect keyed by a refresh counter, shows Loading
 * until the first result arrives, then draws shared card pieces. PeriodBody is the stats layout
 * reused by PeriodScreen and ReportScreen, and PdfExportButton is attached to three screens.
 * Period numbers run 0 to 3 for day, week, month and year, matching the tab order in ReportScreen.
 */
package com.syribex.merawaqt

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads a period's data off the main thread. */
@Composable
private fun loadPeriod(period: Int, showSystem: Boolean, refresh: Int): PeriodData? {
    // The state is remembered without keys, so when period, showSystem or refresh change, the
    // previous result stays on screen until the new load finishes. Only the first composition
    // returns null.
    val ctx = LocalContext.current
    val state = remember { mutableStateOf<PeriodData?>(null) }
    // Changing any key cancels the running load and starts a new one, so a late result for an old
    // period cannot overwrite a newer one.
    LaunchedEffect(period, showSystem, refresh) {
        state.value = withContext(Dispatchers.IO) { Repo.load(ctx, period, showSystem) }
    }
    return state.value
}

/**
 * A RowScope extension so that weight(1f) works: every pill in the row gets an equal share of the
 * width, whatever number of pills is shown.
 */
@Composable
fun RowScope.StatPill(label: String, value: String) {
    Column(
        modifier = Modifier.weight(1f).padding(horizontal = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The value is limited to one line and clipped. The label below may wrap to two lines and
        // then ends in an ellipsis.
        Text(
            text = value,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Clip,
            maxLines = 1,
        )
        Spacer(Modifier.height(3.dp))
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            lineHeight = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Stateless: the caller owns the selected index and updates it from onSelect. An index outside
 * titles leaves no tab highlighted.
 */
@Composable
fun SegmentedTabs(titles: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(4.dp),
    ) {
        // Each tab gets weight(1f), so all tabs have the same width regardless of title length.
        titles.forEachIndexed { index, title ->
            val isSelected = index == selected
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(
                        if (isSelected) MaterialTheme.colorScheme.primary
                        else Color.Transparent
                    )
                    .clickable { onSelect(index) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = title,
                    color = if (isSelected) MaterialTheme.colorScheme.onPrimary
                    else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
                    fontSize = 13.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
fun Loading() {
    Box(Modifier.fillMaxWidth().padding(50.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * "Save PDF" button. Asks which language the PDF should use, then opens the
 * system save dialog with a suggested file name.
 */
@Composable
fun PdfExportButton(l: L,
    periodTitle: String, period: Int, data: PeriodData?, showSystem: Boolean,
) {
    // Flow: the button opens the language dialog, the choice starts the system create-document
    // screen with a suggested name, and the returned uri is passed to savePdfAndToast in a
    // coroutine.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val showLangDialog = remember { mutableStateOf(false) }
    // The starting value only matters until a dialog button is pressed. Both buttons overwrite it
    // before launching the save screen.
    val chosenUrdu = remember { mutableStateOf(l.isUrdu()) }
    val toast = remember { mutableStateOf<String?>(null) }

    // CreateDocument returns a null uri when the user backs out of the save screen, and then
    // nothing is written. A null data also skips the save.
    val saver = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf")
    ) { uri ->
        if (uri != null && data != null) {
            scope.launch {
                // The chosenUrdu and toast state holders are passed in themselves, not their
                // current values.
                savePdfAndToast(l, ctx, uri, periodTitle, data, showSystem, chosenUrdu, toast)
            }
        }
    }

    // The button is disabled and its onClick ignores taps while data is null, so the dialog can
    // only open once a period has loaded.
    OutlinedButton(
        onClick = {
            if (data != null) showLangDialog.value = true
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 6.dp),
        enabled = data != null,
        shape = RoundedCornerShape(14.dp),
    ) {
        Icon(
            Icons.Filled.PictureAsPdf,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(l.savePdf, maxLines = 1)
    }

    if (showLangDialog.value) {
        // Dismissing the dialog by tapping outside only closes it. Saving starts only from the two
        // buttons.
        AlertDialog(
            onDismissRequest = { showLangDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    chosenUrdu.value = true
                    showLangDialog.value = false
                    saver.launch(PdfReport.fileName(true, period))
                }) { Text("اردو") }
            },
            dismissButton = {
                TextButton(onClick = {
                    chosenUrdu.value = false
                    showLangDialog.value = false
                    saver.launch(PdfReport.fileName(false, period))
                }) { Text("English") }
            },
            title = { Text(l.choosePdfLang, fontSize = 17.sp) },
            text = {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        l.t(
                            "Choose where to save it on the next screen.",
                            "اگلی سکرین پر آپ خود جگہ منتخب کر سکتے ہیں۔"
                        ),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                        fontSize = 12.sp,
                    )
                }
            },
        )
    }

    // The effect is keyed by the message text. A different message restarts the timer, and after
    // 2600 ms the message is cleared and the card disappears.
    toast.value?.let { msg ->
        LaunchedEffect(msg) {
            delay(2600)
            toast.value = null
        }
        SectionCard(null) {
            Text(msg, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/** The stats body shared by Daily / Weekly / Monthly / Yearly. */
@Composable
fun PeriodBody(
    l: L,
    d: PeriodData,
    period: Int,
    goalSeconds: Long?,
) {
    // Only the day card has a real "yesterday"; the rest compare to the previous period.
    val compareLabel = if (period == 0) l.vsYesterday else l.vsPrev
    // Fmt.pct compares this period's total with prevTotal. The label beside it depends on
    // compareLabel above.
    BigNumberCard(
        Fmt.hm(d.total, l.isUrdu()),
        l.periodHeading(period),
        Fmt.periodDateLine(period, l.isUrdu()),
        Fmt.pct(d.total, d.prevTotal),
        compareLabel,
        l,
    )

    SectionCard(null) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Unlock and notification pills are hidden when their count is zero. The app-count
            // pill is always shown.
            if (d.unlocks > 0) StatPill(l.unlocks, d.unlocks.toString())
            if (d.notifs > 0) StatPill(l.notifications, d.notifs.toString())
            StatPill(l.apps, d.apps.size.toString())
            // The average uses integer division. For example, 7200 seconds over 3 days gives 2400
            // seconds per day. It is shown only when more than one day is covered.
            if (d.daysCovered > 1) {
                StatPill(l.avgPerDay, Fmt.compact(d.total / d.daysCovered))
            }
        }
    }

    // The chart is skipped when every bucket is zero, so an empty period shows no flat chart.
    if (d.series.any { v -> v > 0 }) {
        SectionCard(if (period == 3) l.year else l.trend) {
            BarChart(d.series, d.labels, goalSeconds)
        }
    }

    if (d.apps.isEmpty()) {
        SectionCard(null) { Text(l.noData, fontSize = 13.sp) }
    } else {
        SectionCard(l.perApp) {
            // The first app's seconds is passed to every AppRow as the reference amount, whatever
            // its name suggests.
            val totalSeconds = d.apps.first().seconds
            // At most 40 apps are listed.
            d.apps.take(40).forEach { app ->
                val prev = d.prevApp[app.pkg]
                // No percentage is shown when the app has no previous-period entry or that entry
                // is zero.
                val pct = if (prev != null && prev > 0L) Fmt.pct(app.seconds, prev) else null
                val note = buildString {
                    if (app.launches > 0) {
                        append("${l.opens} ${app.launches}")
                        // The average session uses integer division. For example, 600 seconds over
                        // 4 opens gives 150 seconds.
                        append(" · ${l.avgSession} ${Fmt.compact(app.seconds / app.launches)}")
                    }
                    if (!app.exact) {
                        // The separator is added only when the opens text came first, so an
                        // approximate-only note has no leading dot.
                        if (isNotEmpty()) append(" · ")
                        append(l.approx)
                    }
                }.takeIf { it.isNotEmpty() }
                // An empty note is turned into null above, so a row with no launches and exact
                // data gets no note.
                AppRow(
                    app.pkg,
                    app.seconds,
                    totalSeconds,
                    l,
                    note,
                    pct,
                )
            }
        }
    }
}

@Composable
fun PeriodScreen(l: L, period: Int, showSystem: Boolean, refresh: Int) {
    val ctx = LocalContext.current
    val data = loadPeriod(period, showSystem, refresh)
    // The goal in minutes is read from preferences again only when refresh changes, then converted
    // to seconds. For example, 90 minutes becomes 5400.
    val goal = remember(refresh) { Prefs.goalMinutes(ctx) * 60L }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        if (data == null) {
            Loading()
        } else {
            PeriodBody(l, data, period, goalSeconds = goal)
            // The title passed here is always l.today, whatever the value of period is.
            PdfExportButton(l, l.today, period, data, showSystem)
        }
        Spacer(Modifier.height(28.dp))
    }
}

/**
 * Reports hub: switch between day/week/month/year, with a comparison against
 * the previous period up top.
 */
@Composable
fun ReportScreen(l: L, showSystem: Boolean, refresh: Int) {
    // The report opens on index 1, the week tab.
    var period by remember { mutableStateOf(1) }
    val titles = listOf(l.day, l.week, l.month, l.year)
    val ctx = LocalContext.current
    val data = loadPeriod(period, showSystem, refresh)
    // The goal is read in minutes and turned into seconds, just as in PeriodScreen.
    val goal = remember(refresh) { Prefs.goalMinutes(ctx) * 60L }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        // Switching tabs changes period, which restarts loadPeriod. The previous tab's data stays
        // visible until the new load returns.
        SegmentedTabs(titles, period) { period = it }
        if (data == null) {
            Loading()
        } else {
            ComparisonCard(l, data)
            PeriodBody(
                l, data, period,
                goalSeconds = if (period < 3) goal else null,
            )
            PdfExportButton(l, titles[period], period, data, showSystem)
            // The history note is shown only when some of the loaded figures are flagged as
            // approximate.
            if (data.anyApprox) {
                SectionCard(null) {
                    Text(
                        l.historyNote,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )
                }
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}

/** "Improved" / "Worsened" summary versus the previous equal period. */
@Composable
fun ComparisonCard(l: L, d: PeriodData) {
    val ctx = LocalContext.current
    // When neither period has any usage, the card is not drawn at all.
    if (d.prevTotal <= 0 && d.total <= 0) return
    val diff = d.total - d.prevTotal
    // Largest reduction / increase per app vs the previous period.
    val deltas = d.apps.mapNotNull { a ->
        val prev = d.prevApp[a.pkg] ?: return@mapNotNull null
        // Only apps that also appear in prevApp get a delta. Apps that are new this period are
        // left out.
        a.pkg to (a.seconds - prev)
    }
    // Example: deltas of -300, -1200 and +600 give -1200 as the biggest drop and +600 as the
    // biggest rise. Apps with no change are in neither set.
    val biggestDrop = deltas.filter { it.second < 0 }.minByOrNull { it.second }
    val biggestRise = deltas.filter { it.second > 0 }.maxByOrNull { it.second }

    SectionCard(l.vsPrev) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val pctText = when {
                // The arrow shows the direction, and the amount is shown as a positive duration.
                diff < 0 -> "▼ ${Fmt.hm(-diff, l.isUrdu())}"
                diff > 0 -> "▲ ${Fmt.hm(diff, l.isUrdu())}"
                else -> "—"
            }
            Text(
                pctText,
                color = when {
                    // A decrease uses the same color as the biggest-drop line below, and an
                    // increase uses the biggest-rise color.
                    diff < 0 -> Color(0xFF1B8A4B)
                    diff > 0 -> Color(0xFFC0392B)
                    else -> MaterialTheme.colorScheme.onSurface
                },
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                when {
                    diff < 0 -> l.improved
                    diff > 0 -> l.worsened
                    else -> l.same
                },
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                fontSize = 13.sp,
                maxLines = 1,
            )
        }
        // The gap is added only when at least one per-app line follows.
        if (biggestDrop != null || biggestRise != null) Spacer(Modifier.height(12.dp))
        biggestDrop?.let {
            // biggestDrop is a local val, so it is smart-cast to non-null inside let and can be
            // used directly.
            val name = Collector.label(ctx, biggestDrop.first)
            Text(
                "${l.biggestDrop}: $name · ${Fmt.hm(-biggestDrop.second, l.isUrdu())}",
                color = Color(0xFF1B8A4B),
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
            Spacer(Modifier.height(5.dp))
        }
        biggestRise?.let {
            val name = Collector.label(ctx, biggestRise.first)
            Text(
                "${l.biggestRise}: $name · ${Fmt.hm(biggestRise.second, l.isUrdu())}",
                color = Color(0xFFC0392B),
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
        }
    }
}

/** Screen time expressed in days of life, with a yearly projection. */
@Composable
fun RealityScreen(l: L, showSystem: Boolean, refresh: Int) {
    // Uses period 3, the year, as the tracked basis for every figure on this screen.
    val ctx = LocalContext.current
    // Both holders are remembered without keys, so after a refresh the old values stay until the
    // reloads finish.
    val data = remember { mutableStateOf<PeriodData?>(null) }
    val estimate = remember { mutableStateOf<List<AppUsage>>(emptyList()) }
    LaunchedEffect(refresh, showSystem) {
        // The two loads run one after the other. The screen draws as soon as data arrives, while
        // estimate is still empty, so the first frame always uses the tracked total.
        data.value = withContext(Dispatchers.IO) {
            Repo.load(ctx, 3, showSystem)
        }
        // Per-app estimate since install, used when it exceeds the tracked total.
        estimate.value = withContext(Dispatchers.IO) {
            realityAppUsage(ctx, showSystem)
        }
    }
    val d = data.value
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        if (d == null) {
            Loading()
        } else {
            // Use the since-install estimate when it is larger than the tracked total.
            val accurate = d.total
            val estSum = estimate.value.sumOf { it.seconds }
            // Example: tracked 360000 s against an estimate sum of 540000 s selects the estimate.
            // Both the total and the app ranking then come from the estimate list.
            val usedEstimate = accurate < estSum
            val trackedSeconds = if (usedEstimate) estSum else accurate
            val rankedApps = if (usedEstimate) estimate.value else d.apps

            // Daily average of what's tracked, for the yearly projection.
            val activeDays = d.daysCovered.coerceAtLeast(1)
            // The estimate branch always divides by 365. The tracked branch divides by the covered
            // days, clamped to at least 1 to avoid dividing by zero. Both use integer division.
            val dailyAvg = if (usedEstimate && estSum > 0) {
                // The since-install estimate is spread over a year.
                estSum / 365
            } else accurate / activeDays
            // Example: 36000 s over 10 days gives 3600 s a day, and times 365 gives 1314000 s.
            val yearProjection = dailyAvg * 365

            // Life-in-days hero card.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFE8590C)),
            ) {
                Column(Modifier.padding(20.dp)) {
                    // The two lines show the same total in two ways: days from Fmt.days and whole
                    // hours from Fmt.hoursOnly.
                    Text(
                        "${Fmt.days(trackedSeconds)} ${l.daysOfLife}",
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "${Fmt.hoursOnly(trackedSeconds)} ${if (l.isUrdu()) "گھنٹے" else "hours"}",
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 14.sp,
                    )
                }
            }

            // The most-used app, in hours and days of life.
            rankedApps.firstOrNull()?.let { top ->
                SectionCard(l.topApp) {
                    // The package name is turned into a display label by Collector.label.
                    Text(
                        Collector.label(ctx, top.pkg),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(5.dp))
                    // Both the hours and the days figures here come from the same top.seconds
                    // value.
                    Text(
                        "${Fmt.hoursOnly(top.seconds)} ${if (l.isUrdu()) "گھنٹے" else "hours"} = ${Fmt.days(top.seconds)} ${l.daysOfLife}",
                        color = Color(0xFFE8590C),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 20.sp,
                    )
                }
            }

            // Yearly projection in life-days at the current rate.
            SectionCard(l.projection) {
                Text(
                    "${Fmt.days(yearProjection)} ${l.daysOfLife}",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 31.sp,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    l.ifYouCut,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                )
                Spacer(Modifier.height(5.dp))
                // One hour a day over a year.
                Text(
                    "${Fmt.days(1314000L)} ${l.daysOfLife} ${l.perYear}",
                    color = Color(0xFF1B8A4B),
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 28.sp,
                )
            }

            // The list appears only when there are at least two apps. A single top app is already
            // shown in its own card.
            if (rankedApps.size > 1) {
                SectionCard(l.perApp) {
                    // The first app's seconds is the reference amount for every row, and all
                    // ranked apps are listed with no cap.
                    val maxSeconds = rankedApps.first().seconds
                    rankedApps.forEach { app ->
                        AppRow(app.pkg, app.seconds, maxSeconds, l, null, null)
                    }
                }
            }

            // Text share of the totals and the top three apps.
            val shareText = buildString {
                // The share text has one line for the total, then up to three app lines, each with
                // a trailing newline.
                append(l.shareText).append('\n')
                append("${Fmt.hoursOnly(trackedSeconds)} ${if (l.isUrdu()) "گھنٹے" else "hours"} = ${Fmt.days(trackedSeconds)} ${l.daysOfLife}").append('\n')
                rankedApps.take(3).forEach {
                    append("• ${Collector.label(ctx, it.pkg)}: ${Fmt.hoursOnly(it.seconds)}h")
                    append('\n')
                }
            }
            // The share goes through a chooser, so the user picks the target app each time. The
            // text is built from the totals selected above.
            Button(
                onClick = {
                    val send = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, shareText)
                    }
                    ctx.startActivity(Intent.createChooser(send, l.shareBtn))
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                shape = RoundedCornerShape(14.dp),
            ) { Text(l.shareBtn, maxLines = 1) }

            // The PDF is built from the tracked yearly data d, even when the displayed totals came
            // from the estimate.
            PdfExportButton(l, l.year, 3, d, showSystem)

            SectionCard(null) {
                Text(
                    l.historyNote,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    fontSize = 11.sp,
                    lineHeight = 16.sp,
                )
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}

/** Daily screen-time goal with streak and pattern stats. */
@Composable
fun GoalScreen(l: L, refresh: Int) {
    val ctx = LocalContext.current
    // The goal is read from preferences once. Later slider moves change only this state until the
    // drag ends.
    var goalMin by remember { mutableStateOf(Prefs.goalMinutes(ctx)) }
    val days = remember { mutableStateOf<List<Pair<String, Long>>>(emptyList()) }
    // Keyed on goalMin as well, so every snapped slider step reloads the thirty days on the IO
    // dispatcher.
    LaunchedEffect(refresh, goalMin) {
        days.value = withContext(Dispatchers.IO) { lastThirtyDays(ctx) }
    }
    val goalSec = goalMin * 60L
    // Days with zero seconds are dropped. They do not count toward the under-goal ratio, the
    // average or best and worst.
    val withData = days.value.filter { it.second > 0 }
    // A day exactly equal to the goal counts as under the goal.
    val underCount = withData.count { it.second <= goalSec }
    // The streak is computed during composition, not on the IO dispatcher. It is recomputed
    // whenever refresh, the goal or the loaded days change.
    val streak = remember(refresh, goalMin, days.value) { Repo.streakUnderGoal(ctx, goalSec) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        SectionCard(l.dailyGoal) {
            Text(Fmt.hm(goalSec, l.isUrdu()), fontSize = 26.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // The slider runs from 30 to 720 minutes. The value is written to preferences only
            // when the drag finishes.
            Slider(
                value = goalMin.toFloat(),
                onValueChange = { goalMin = (it / 15f).toInt() * 15 }, // snap to 15 min
                onValueChangeFinished = { Prefs.setGoalMinutes(ctx, goalMin) },
                valueRange = 30f..(12 * 60f),
            )
        }

        SectionCard(null) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                StatPill(l.streak, "$streak")
                StatPill(l.underGoal, "$underCount/${withData.size}")
                // The average uses integer division over days with data only, and shows a dash
                // when there are none.
                val avg = if (withData.isEmpty()) "—" else Fmt.compact(withData.sumOf { it.second } / withData.size)
                StatPill(l.avgPerDay, avg)
            }
        }

        if (days.value.isNotEmpty()) {
            SectionCard(l.last30) {
                // All thirty days are drawn, but only the first and last day names are passed as
                // labels.
                BarChart(
                    days.value.map { it.second },
                    listOf(days.value.first().first, days.value.last().first),
                    goalSec,
                )
            }
        }

        if (withData.isNotEmpty()) {
            // withData is non-empty here, so neither call can return null. On ties the first
            // matching day in list order wins.
            val best = withData.minByOrNull { it.second }!!
            val worst = withData.maxByOrNull { it.second }!!
            SectionCard(null) {
                Text(
                    "${l.best}: ${best.first} · ${Fmt.hm(best.second, l.isUrdu())}",
                    color = Color(0xFF1B8A4B),
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "${l.worst}: ${worst.first} · ${Fmt.hm(worst.second, l.isUrdu())}",
                    color = Color(0xFFC0392B),
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}

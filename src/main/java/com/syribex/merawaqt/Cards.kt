/*
 * Compose building blocks for the usage screens: a plain titled card, a headline card for a
 * period's total and its change, a per-app row with a proportional bar, and a bar chart drawn on a
 * Canvas. Callers pass ready strings or raw seconds and an already computed percentage. Here only
 * an app's time goes through Fmt.hm, and only the change lines get their arrows. Change texts come
 * from the L passed in and colours mostly from MaterialTheme, so dark mode and right-to-left
 * layout need no extra arguments.
 */
package com.syribex.merawaqt

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A rounded card with an optional bold title above its content. */
@Composable
fun SectionCard(title: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // The outer padding keeps stacked cards apart, while the 16 dp inner padding is the content's
    // own margin.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(Modifier.padding(16.dp)) {
            // With a null title neither the text nor its 10 dp gap is added, so the content starts
            // right at the top padding.
            title?.let {
                Text(it, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))
            }
            content()
        }
    }
}

/** The period's headline total, its date line and the change against the previous window. */
@Composable
fun BigNumberCard(value: String, heading: String, dateLine: String, pct: Int, compareLabel: String, l: L) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(Modifier.padding(20.dp)) {
            // Heading and date line use the same colour at 0.85 and 0.75 alpha so the headline
            // value stands out.
            val onCard = MaterialTheme.colorScheme.onPrimaryContainer
            Text(heading, color = onCard.copy(alpha = 0.85f), fontSize = 13.sp)
            Text(value, color = onCard, fontSize = 34.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(dateLine, color = onCard.copy(alpha = 0.75f), fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            // The sign of pct picks the line: -20 shows ▼ 20% with the less text, 40 shows ▲ 40%
            // with the more text, and 0 shows only the same text, each followed by the compare
            // label in brackets after two spaces.
            Text(
                when {
                    pct < 0 -> "▼ ${-pct}% ${l.lessThanBefore}  ($compareLabel)"
                    pct > 0 -> "▲ $pct% ${l.moreThanBefore}  ($compareLabel)"
                    else -> "${l.same}  ($compareLabel)"
                },
                color = onCard,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** One app: name and time, a bar scaled to [maxSeconds], an optional note and % change. */
@Composable
fun AppRow(pkg: String, seconds: Long, maxSeconds: Long, l: L, note: String?, pct: Int? = null) {
    val ctx = LocalContext.current
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the name take the leftover width, cut to one line, which pushes the
            // change and the time to the row's end.
            Text(Collector.label(ctx, pkg), fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1,
                modifier = Modifier.weight(1f))
            // A null pct leaves out both the change text and its 8 dp spacer. Zero shows a dash in
            // the normal text colour, while a fall and a rise each get a fixed colour of their
            // own.
            pct?.let {
                Text(
                    if (it < 0) "▼ ${-it}%" else if (it > 0) "▲ $it%" else "—",
                    color = if (it < 0) Color(0xFF1B8A4B) else if (it > 0) Color(0xFFC0392B) else MaterialTheme.colorScheme.onSurface,
                    fontSize = 11.sp,
                )
                Spacer(Modifier.width(8.dp))
            }
            // Fmt.hm gets the language flag so the time is written with Urdu or English units.
            Text(Fmt.hm(seconds, l.isUrdu()), fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
        Spacer(Modifier.height(4.dp))
        Box(Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(3.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f))) {
            // maxSeconds is raised to 1 so a zero maximum never divides by zero, and the fraction
            // is clamped to 0.01..1. So 1800 of 3600 fills half the track, 0 seconds still shows a
            // 1% sliver, and a value above the maximum stops at full width.
            val frac = (seconds.toFloat() / maxSeconds.coerceAtLeast(1)).coerceIn(0.01f, 1f)
            Box(Modifier.fillMaxWidth(frac).fillMaxHeight().background(MaterialTheme.colorScheme.primary))
        }
        note?.let {
            Spacer(Modifier.height(3.dp))
            Text(it, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 11.sp)
        }
    }
}

/** Bars oldest -> newest with the first and last labels under them and a dashed goal line. */
@Composable
fun BarChart(series: List<Long>, labels: List<String>, goalSeconds: Long?) {
    val barColor = MaterialTheme.colorScheme.primary
    // The scale covers both the tallest bar and the goal, so the dashed line stays inside the
    // chart. With bars [3600, 1800] and a 7200 s goal, top is 7200 and the bars reach half and a
    // quarter of the height. coerceAtLeast(1) keeps an all-zero series from dividing by zero.
    val top = maxOf(series.maxOrNull() ?: 0L, goalSeconds ?: 0L).coerceAtLeast(1)
    Canvas(Modifier.fillMaxWidth().height(120.dp)) {
        // More than 20 bars get 2 px gaps, fewer get 8 px. The bar width shares what is left
        // equally, so n bars and n-1 gaps fill the width exactly.
        val gap = if (series.size > 20) 2f else 8f
        val barW = (size.width - gap * (series.size - 1)) / series.size
        // Mirrored in Urdu like the labels below, so the newest bar stays beside the last label.
        val rtl = layoutDirection == LayoutDirection.Rtl
        series.forEachIndexed { i, v ->
            val h = size.height * v / top
            val x = i * (barW + gap)
            // Bars grow up from the bottom edge, so their top is the height minus the bar height.
            // In right-to-left layout x is counted from the right edge, which puts index 0 at the
            // right.
            drawRect(barColor, Offset(if (rtl) size.width - x - barW else x, size.height - h), Size(barW, h))
        }
        goalSeconds?.let {
            // The goal line uses the same scale as the bars, so a goal equal to top lies on the
            // chart's top edge.
            val y = size.height - size.height * it / top
            drawLine(Color(0xFFE8590C), Offset(0f, y), Offset(size.width, y), 3f,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 8f)))
        }
    }
    // With fewer than two labels no label row is shown. Otherwise only the first and last labels
    // are drawn, at the two ends of a Row that itself follows the layout direction.
    if (labels.size >= 2) Row(Modifier.fillMaxWidth().padding(top = 4.dp)) {
        Text(labels.first(), fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        Spacer(Modifier.weight(1f))
        Text(labels.last(), fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
    }
}

/*
 * Renders a usage report as a multi-page A4 PDF by drawing straight onto PdfDocument page
 * canvases. build draws a fixed sequence of sections: header band, period title, total-time card,
 * stat chips, trend bars, per-app rows, a summary box and an optional note. Each section moves a
 * shared y cursor down the page. A break check closes the current page with a footer and opens a
 * new Page when a section will not fit. Text goes through StaticLayout so right-to-left strings
 * are shaped and wrapped, and Urdu mode mirrors the per-app rows. The document is written to the
 * caller's stream and closed at the end.
 */
package com.syribex.merawaqt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds the PDF report, hand-drawn into a PdfDocument: app icons,
 * shaped Urdu text and automatic page breaks.
 */
object PdfReport {

    /**
     * All coordinates are PDF points; the usable content width is W - 2*M = 595 - 84 = 511.
     */
    private const val W = 595            // A4 portrait, points
    private const val H = 842
    private const val M = 42f            // margin

    private val BLUE = Color.rgb(0x1F, 0x6F, 0xEB)
    private val ORANGE = Color.rgb(0xE8, 0x59, 0x0C)
    private val GREEN = Color.rgb(0x1B, 0x8A, 0x4B)
    private val RED = Color.rgb(0xC0, 0x39, 0x2B)
    private val GREY = Color.rgb(0x78, 0x7E, 0x88)
    private val LIGHT = Color.rgb(0xEE, 0xF1, 0xF6)

    /**
     * A new TextPaint is made on every call, so callers can change textAlign on the result without
     * affecting other draws.
     */
    private fun tp(size: Float, color: Int, bold: Boolean): TextPaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            setColor(color)
            isFakeBoldText = bold
        }

    /** Draw (possibly Urdu) text with real shaping & wrapping; returns height used. */
    private fun text(c: Canvas, s: String, x: Float, y: Float, width: Int, paint: TextPaint, rtl: Boolean): Float {
        if (s.isEmpty()) return 0f
        // The width caps each line, so longer text wraps and the returned height grows, pushing
        // later content down when callers add it to y.
        val layout = StaticLayout.Builder.obtain(s, 0, s.length, paint, width)
            // ALIGN_NORMAL follows the text direction, so RTL text stands at the right.
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setTextDirection(if (rtl) TextDirectionHeuristics.RTL else TextDirectionHeuristics.LTR)
            .setIncludePad(false)
            .build()
        // save/restore keeps the translate from shifting later draws on the same canvas.
        c.save()
        c.translate(x, y)
        layout.draw(c)
        c.restore()
        return layout.height.toFloat()
    }

    /**
     * Draws the installed app's icon into a 48x48 bitmap. Any throwable, such as an unknown
     * package name, yields null, and the row is then drawn without an icon.
     */
    private fun iconBitmap(ctx: Context, pkg: String): Bitmap? = try {
        val d = ctx.packageManager.getApplicationIcon(pkg)
        val bm = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        val c = Canvas(bm)
        d.setBounds(0, 0, 48, 48)
        d.draw(c)
        bm
    } catch (_: Throwable) { null }

    fun build(
        ctx: Context,
        out: OutputStream,
        urdu: Boolean,
        periodTitle: String,
        d: PeriodData,
        showSystem: Boolean
    ) {
        val l = L(urdu)
        val doc = PdfDocument()
        // newPageIfNeeded reassigns page and y, so sections must read page.canvas after their
        // break check rather than keep an earlier canvas.
        var page = Page(doc, 1)
        var y = M

        fun newPageIfNeeded(need: Float) {
            // The limit keeps content above the footer zone: with H = 842 and M = 42, a block
            // breaks when y + need > 776.
            if (y + need > H - M - 24) {
                footer(page, l)
                doc.finishPage(page.page)
                page = Page(doc, page.number + 1)
                y = M
            }
        }

        // The break check reserves size + 8 points, about one line, before the real wrapped height
        // is known; the cursor then advances by the measured height plus the gaps.
        fun line(width: Int, s: String, size: Float, color: Int, bold: Boolean, gapBefore: Float = 0f, gapAfter: Float = 4f) {
            y += gapBefore
            newPageIfNeeded(size + 8)
            y += text(page.canvas, s, M, y, width, tp(size, color, bold), urdu)
            y += gapAfter
        }

        // ── Header band ─────────────────────────────────
        run {
            val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = BLUE }
            // The band is 96 points tall and its two texts sit at fixed offsets, so y is set
            // directly below the band rather than grown by the text heights.
            page.canvas.drawRect(0f, 0f, W.toFloat(), 96f, bg)
            text(page.canvas, l.appName, M, 24f, W - 2 * M.toInt(), tp(24f, Color.WHITE, true), urdu)
            text(page.canvas, l.tagline, M, 58f, W - 2 * M.toInt(),
                tp(10f, Color.argb(220, 255, 255, 255), false), urdu)
            y = 96f + 28f
        }

        run {
            // Only the generation date uses this format; d.from and d.to are inserted as they
            // come.
            val fmt = SimpleDateFormat("d MMM yyyy", if (urdu) Locale("ur") else Locale.US)
            line(W - 2 * M.toInt(), periodTitle, 17f, Color.BLACK, true)
            line(W - 2 * M.toInt(), "${d.from}  →  ${d.to}   ·   ${fmt.format(Date())}", 9f, GREY, false, gapAfter = 14f)
        }

        // ── Total time card ────────────────────────────
        run {
            // Reserves 110 points for the 96-point card and most of the 16-point gap added after
            // it.
            newPageIfNeeded(110f)
            val cardTop = y
            val card = RectF(M, cardTop, W - M, cardTop + 96f)
            page.canvas.drawRoundRect(card, 14f, 14f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = LIGHT })
            val cw = W - 2 * M.toInt() - 32
            text(page.canvas, l.totalScreenTime, M + 16, cardTop + 14f, cw, tp(10f, GREY, false), urdu)
            text(page.canvas, Fmt.hm(d.total, urdu), M + 16, cardTop + 32f, cw, tp(28f, Color.BLACK, true), urdu)
            val pct = Fmt.pct(d.total, d.prevTotal)
            // With no previous total the noData text is shown. Otherwise the arrow shows the sign,
            // and the percentage is negated for drops so it always prints as a positive number.
            val cmp = when {
                d.prevTotal <= 0 -> l.noData
                pct < 0 -> "▼ ${-pct}% ${l.lessThanBefore}  (${l.vsPrev})"
                pct > 0 -> "▲ $pct% ${l.moreThanBefore}  (${l.vsPrev})"
                else -> "${l.same}  (${l.vsPrev})"
            }
            // A drop is green, a rise red, and no change grey.
            val cmpColor = if (pct < 0) GREEN else if (pct > 0) RED else GREY
            text(page.canvas, cmp, M + 16, cardTop + 70f, cw, tp(11f, cmpColor, true), urdu)
            y = cardTop + 96f + 16f
        }

        // ── Stat chips ─────────────────────────────────
        run {
            val chips = mutableListOf<Pair<String, String>>()
            // Counts are added only when positive, while the app count is always added. The
            // average needs more than one day and uses integer division of the total by the days
            // covered.
            if (d.unlocks > 0) chips += l.unlocks to d.unlocks.toString()
            if (d.notifs > 0) chips += l.notifications to d.notifs.toString()
            chips += l.apps to d.apps.size.toString()
            if (d.daysCovered > 1) chips += l.avgPerDay to Fmt.hm(d.total / d.daysCovered, urdu)
            if (chips.isNotEmpty()) {
                newPageIfNeeded(62f)
                // Chips share the content width equally; for example, 4 chips get 511 / 4 = 127.75
                // points each, and text is given 6 points less to leave a gap.
                val cw = (W - 2 * M) / chips.size
                chips.forEachIndexed { i, (label, value) ->
                    val x = M + i * cw
                    // Chip text is always drawn left to right, even in Urdu mode.
                    text(page.canvas, value, x, y, cw.toInt() - 6, tp(16f, BLUE, true), false)
                    text(page.canvas, label, x, y + 22f, cw.toInt() - 6, tp(8f, GREY, false), false)
                }
                y += 54f
            }
        }

        // ── Trend bars ─────────────────────────────────
        if (d.series.any { it > 0 }) {
            // This section runs only when at least one series value is positive.
            newPageIfNeeded(130f)
            line(W - 2 * M.toInt(), l.trend, 11f, Color.BLACK, true, gapAfter = 8f)
            val barH = 86f
            // Coercing the maximum to at least 1 keeps the divisor non-zero, and the tallest bar
            // fills the full 86 points.
            val maxV = (d.series.maxOrNull() ?: 1L).coerceAtLeast(1)
            val n = d.series.size
            val gap = if (n > 20) 1.5f else 5f
            // For 7 values with a 5-point gap: (511 - 30) / 7 ≈ 68.7 points per bar. For 30 values
            // with a 1.5-point gap: (511 - 43.5) / 30 ≈ 15.6.
            val barW = ((W - 2 * M) - gap * (n - 1)) / n
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = BLUE }
            d.series.forEachIndexed { i, v ->
                val frac = v.toFloat() / maxV
                val h = barH * frac
                val left = M + i * (barW + gap)
                // Bars shorter than half a point are skipped, leaving only the baseline.
                if (h > 0.5f) page.canvas.drawRoundRect(RectF(left, y + barH - h, left + barW, y + barH), 2f, 2f, paint)
            }
            page.canvas.drawLine(M, y + barH, W - M, y + barH,
                Paint().apply { color = Color.rgb(0xCD, 0xD2, 0xDA); strokeWidth = 1f })
            y += barH + 6f
            // Only the first and last labels are drawn, at the left and right edges below the
            // baseline.
            if (d.labels.size >= 2) {
                val lp = tp(8f, GREY, false)
                page.canvas.drawText(d.labels.first(), M, y + 8f, lp)
                lp.textAlign = Paint.Align.RIGHT
                page.canvas.drawText(d.labels.last(), W - M, y + 8f, lp)
            }
            y += 20f
        }

        // ── Per-app list ───────────────────────────────
        line(W - 2 * M.toInt(), l.perApp, 12f, Color.BLACK, true, gapBefore = 10f, gapAfter = 10f)
        // Bar lengths are scaled against the first app's seconds, and 1 is used when the list is
        // empty.
        val maxApp = d.apps.firstOrNull()?.seconds ?: 1L
        val rowH = 32f
        // At most 60 rows are drawn, each checked for space on its own.
        for (app in d.apps.take(60)) {
            newPageIfNeeded(34f)
            val top = y

            // icon
            val ic = iconBitmap(ctx, app.pkg)
            // In Urdu mode the icon moves to the right edge at x = 595 - 42 - 24 = 529.
            val ix = if (urdu) (W - M - 24f) else M
            if (ic != null) page.canvas.drawBitmap(ic, null, RectF(ix, top, ix + 24f, top + 24f), null)

            // Name
            val nameW = W - 2 * M.toInt() - 118
            // nameW = 595 - 84 - 118 = 393, so the name starts at x = 74, or in Urdu mode at x =
            // 595 - 42 - 32 - 393 = 128. This leaves the opposite side free for the time.
            val nameX = if (urdu) W - M - 32f - nameW else M + 32f
            val nm = Collector.label(ctx, app.pkg)
            text(page.canvas, nm, nameX, top, nameW, tp(11f, Color.BLACK, false), urdu)

            // time (right)
            val tPaint = tp(11f, Color.BLACK, true)
            // The time is anchored to the edge opposite the icon, so it lines up across rows in
            // either direction.
            tPaint.textAlign = if (urdu) Paint.Align.LEFT else Paint.Align.RIGHT
            val timeX = if (urdu) M else (W - M)
            page.canvas.drawText(Fmt.hm(app.seconds, urdu), timeX, top + 11f, tPaint)

            // change vs previous
            val prev = d.prevApp[app.pkg]
            // A change tag is drawn only when the app had a positive value in the previous period.
            if (prev != null && prev > 0) {
                val pct = Fmt.pct(app.seconds, prev)
                val cp = tp(8f, if (pct < 0) GREEN else if (pct > 0) RED else GREY, false)
                cp.textAlign = if (urdu) Paint.Align.LEFT else Paint.Align.RIGHT
                val tag = when { pct == 0 -> "—"; pct < 0 -> "▼ ${-pct}%"; else -> "▲ $pct%" }
                page.canvas.drawText(tag, if (urdu) M else (W - M), top + 23f, cp)
            }

            // bar
            val by = top + 18f
            val bx = nameX
            page.canvas.drawRoundRect(RectF(bx, by, bx + nameW, by + 4f), 2f, 2f,
                Paint(Paint.ANTI_ALIAS_FLAG).apply { color = LIGHT })
            // The ratio is clamped to 1%–100%. For example, 1800 s against a maximum of 3600 s
            // gives 393 * 0.5 = 196.5 points.
            val bw = nameW * (app.seconds.toFloat() / maxApp).coerceIn(0.01f, 1f)
            // In Urdu mode the filled bar grows leftward from the track's right end.
            val bxr = if (urdu) (bx + nameW - bw) else bx
            page.canvas.drawRoundRect(RectF(bxr, by, bxr + bw, by + 4f), 2f, 2f,
                Paint(Paint.ANTI_ALIAS_FLAG).apply { color = BLUE })

            // Rows use a fixed 32-point step whatever the height of the name text.
            y += rowH
        }

        // ── Reality ────────────────────────────────────
        run {
            // Reserves room for the 8-point gap and the 62-point box; the cursor then moves past
            // both plus a small margin.
            newPageIfNeeded(80f)
            y += 8f
            val box = RectF(M, y, W - M, y + 62f)
            page.canvas.drawRoundRect(box, 14f, 14f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ORANGE })
            val bw = W - 2 * M.toInt() - 32
            text(page.canvas, l.realityTitle, M + 16, y + 12f, bw, tp(9f, Color.argb(220, 255, 255, 255), false), urdu)
            text(page.canvas, "${Fmt.hoursOnly(d.total)} ${if (urdu) "گھنٹے" else "hours"}  =  ${Fmt.days(d.total)} ${l.daysOfLife}",
                M + 16, y + 28f, bw, tp(16f, Color.WHITE, true), urdu)
            y += 74f
        }

        // The note is shown only when the data is marked as approximate.
        if (d.anyApprox) line(W - 2 * M.toInt(), l.historyNote, 8f, GREY, false, gapBefore = 4f, gapAfter = 4f)

        // The last page needs its footer and must be finished before writeTo; close then frees the
        // document.
        footer(page, l)
        doc.finishPage(page.page)
        doc.writeTo(out)
        doc.close()
    }

    /**
     * The footer baseline sits at H - 24 = 818, with the app line on the left and the page number
     * right-aligned.
     */
    private fun footer(p: Page, l: L) {
        val fp = tp(8f, GREY, false)
        p.canvas.drawText("${l.appName}  ·  نام / 0300 000 0000", M, (H - 24).toFloat(), fp)
        fp.textAlign = Paint.Align.RIGHT
        p.canvas.drawText("${p.number}", (W - M), (H - 24).toFloat(), fp)
    }

    /**
     * Period indexes 0–3 pick a suffix, and any other value gives "Report". The date uses
     * Locale.US so the file name keeps ASCII digits.
     */
    fun fileName(urdu: Boolean, period: Int): String {
        val stamp = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val suffix = listOf("Day", "Week", "Month", "Year")
        val p = if (period in suffix.indices) suffix[period] else "Report"
        return "MeraWaqt_${p}_$stamp.pdf"
    }

    /**
     * Building a Page starts it on the document at once. PdfDocument allows one open page, so the
     * previous page must be finished before the next is built.
     */
    private class Page(val doc: PdfDocument, val number: Int) {
        val info: PdfDocument.PageInfo = PdfDocument.PageInfo.Builder(W, H, number).create()
        val page: PdfDocument.Page = doc.startPage(info)
        val canvas: Canvas = page.canvas
    }
}

/*
 * Draws a centered header column that shows a title, the total as a large hour count with an hours
 * label, and the same total restated as days of life. The caller supplies localized strings and
 * the total, and Fmt turns the total into hours and days. The hours label is written in Urdu when
 * strings.isUrdu() is true. Content is an extension on ColumnScope, so it can only be called
 * inside a Column.
 */
package com.syribex.merawaqt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class RealityScreenHeader(private val strings: L, private val total: Long) {
    @Composable
    fun ColumnScope.Content() {
            // Fills the width with 22dp padding, stacks the lines from the top and centers each
            // one horizontally.
            Column(
                Modifier.fillMaxWidth().padding(22.dp), 
                Arrangement.Top, 
                Alignment.CenterHorizontally
            ) {
                Text(strings.realityTitle, color = Color.White.copy(0.85f), fontSize = 13.sp, maxLines = 1)
                Spacer(Modifier.height(8.dp))
                Text(
                    Fmt.hoursOnly(total), 
                    color = Color.White, 
                    fontSize = 50.sp, 
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Text(
                    if (strings.isUrdu()) "گھنٹے" else "HOURS",
                    color = Color.White, 
                    fontSize = 15.sp, 
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
                Spacer(Modifier.height(14.dp))
                // This is the only line without maxLines, so it may wrap; the 28sp line height
                // keeps wrapped centered lines evenly spaced.
                Text(
                    "= ${Fmt.days(total)} ${strings.daysOfLife}", 
                    color = Color.White, 
                    fontSize = 21.sp, 
                    fontWeight = FontWeight.Bold, 
                    textAlign = TextAlign.Center, 
                    lineHeight = 28.sp
                )
            }
    }
}

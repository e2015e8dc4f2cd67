package com.syribex.merawaqt

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope

private class RealityScreenApps(private val apps: List<AppUsage>, private val strings: L) {
    @Composable
    fun ColumnScope.Content() {
        // The top app's time is the reference for every row's bar
        val max = apps.first().seconds
        // Only the first 15 entries get rows, and apps must not be empty because first() throws.
        apps.take(15).forEach {
            AppRow(it.pkg, it.seconds, max, strings, "${Fmt.days(it.seconds)} ${strings.daysOfLife}")
        }
    }
}

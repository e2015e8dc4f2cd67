/*
 * Draws the bottom navigation bar as a composable function object, pairing each icon with a label
 * from l and keeping the selected tab in state owned by the caller.
 */
package com.syribex.merawaqt

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Today
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Five-tab bottom navigation (Today / Report / Reality / Goal / Settings). */
class BottomBarContent(
    private val l: L,
    private val tab: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // List order fixes each tab's position; BottomBar gets the current tab value and a setter
        // that writes its pick back into tab, so any composable reading tab recomposes.
        BottomBar(
            listOf(
                Icons.Filled.Today to l.today,
                Icons.Filled.BarChart to l.report,
                Icons.Filled.Bolt to l.reality,
                Icons.Filled.Flag to l.goal,
                Icons.Filled.Settings to l.settings,
            ),
            tab.value,
            { tab.value = it },
        )
    }
}

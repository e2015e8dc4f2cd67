/*
 * Holds one day's summed screen time in seconds, its unlock count and its notification count.
 */
package com.syribex.merawaqt

data class DayTotals(
    val day: String,
    val seconds: Long,
    val unlocks: Int,
    val notifications: Int
)

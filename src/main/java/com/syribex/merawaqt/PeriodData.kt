package com.syribex.merawaqt

/**
 * Everything one period view shows. The previous-window fields cover an equal-length window just
 * before the current one.
 */
data class PeriodData(
    val total: Long,            // seconds in current window
    val prevTotal: Long,        // seconds in the equivalent previous window
    val apps: List<AppUsage>,   // current window
    val prevApp: Map<String, Long>, // previous window per app
    val series: List<Long>,     // current window, oldest -> newest
    val labels: List<String>,   // [first, last] labels
    val unlocks: Int,
    val notifs: Int,
    val daysCovered: Int,
    val anyApprox: Boolean,     // some usage in window is not exact
    val from: String,
    val to: String
)

package com.syribex.merawaqt

/** Usage of one app. seconds = foreground time; launches = times brought to foreground. */
data class AppUsage(val pkg: String, val seconds: Long, val launches: Int, val exact: Boolean = true)

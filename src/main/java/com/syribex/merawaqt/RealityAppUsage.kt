/*
 * Starts from Collector's yearly estimate and, unless showSystem is set, drops every package
 * Collector.isSystem flags.
 */
package com.syribex.merawaqt

import android.content.Context

public suspend fun realityAppUsage(ctx: Context, showSystem: Boolean)
    : List<AppUsage> {
  var apps = Collector.yearlyEstimate(ctx)
  if (!showSystem) apps = apps.filterNot { Collector.isSystem(ctx, it.pkg) }
  return apps
}

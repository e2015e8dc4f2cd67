/*
 * Loads PeriodData from Repo with a fixed argument of 3, forwarding showSystem.
 */
package com.syribex.merawaqt

import android.content.Context

public suspend fun loadPeriodData(ctx: Context, showSystem: Boolean): PeriodData {
  return Repo.load(ctx, 3, showSystem)
}

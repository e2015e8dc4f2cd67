/*
 * Captures the context, period and showSystem so that invoking it suspends on Repo.load with them.
 */
package com.syribex.merawaqt

import android.content.Context

private class LoadPeriodLambda(private val ctx: Context, private val period: Int, private val showSystem: Boolean) {
    suspend operator fun invoke(): PeriodData {
        return Repo.load(ctx, period, showSystem)
    }
}

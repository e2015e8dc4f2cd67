/*
 * Fetches thirty days of String-and-Long pairs from Repo.lastNDays.
 */
package com.syribex.merawaqt

import android.content.Context

public suspend fun lastThirtyDays(ctx: Context)
    : List<Pair<String, Long>> = Repo.lastNDays(ctx, 30)

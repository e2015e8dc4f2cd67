package com.syribex.merawaqt

import android.content.Context

// ── Collector kick: sync + optional deep backfill; any failure is swallowed ──
internal suspend fun syncCollector(ctx: Context, deep: Boolean) {
    runCatching {
        Collector.sync(ctx, deep)
        // Only reached when sync did not throw, so a failed deep sync leaves the flag unset.
        if (deep) Prefs.setBackfilled(ctx, true)
    }
}

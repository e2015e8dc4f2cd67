package com.syribex.merawaqt

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class SnapshotWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    // Any failure during the sync asks WorkManager to retry later
    override suspend fun doWork(): Result = runCatching {
        // Success is reported only when sync returns without throwing; false is passed on every
        // run.
        Collector.sync(applicationContext, false); Result.success()
    }.getOrElse { Result.retry() }
}

package com.syribex.merawaqt

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public suspend fun savePdfAndToast(
  strings: L,
  ctx: Context,
  uri: Uri?,
  periodTitle: String,
  data: PeriodData,
  showSystem: Boolean,
  chosenUrdu: MutableState<Boolean>,
  toast: MutableState<String?>,
) {
  val ok = withContext(Dispatchers.IO) {
    // Any exception while opening or building also yields false.
    runCatching {
      // A null uri throws and a null stream skips the build, so ok is false either way.
      ctx.contentResolver.openOutputStream(uri!!)?.use { out ->
        PdfReport.build(ctx, out, chosenUrdu.value,
            periodTitle, data, showSystem)
      } != null
    }.getOrDefault(false)
  }
  // Runs after the IO block returns, so the toast reflects the finished write.
  toast.value = if (ok) strings.pdfSaved else strings.pdfFailed
}

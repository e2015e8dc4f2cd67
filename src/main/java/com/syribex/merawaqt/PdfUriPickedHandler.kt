package com.syribex.merawaqt

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

public class PdfUriPickedHandler(
    public final val data: PeriodData,
    public final val scope: CoroutineScope,
    public final val strings: L,
    public final val context: Context,
    public final val periodTitle: String,
    public final val showSystem: Boolean,
    public final val chosenUrdu: MutableState<Boolean>,
    public final val askLang: MutableState<Boolean>,
) : Function1<Uri?, Unit> {
    public override operator fun invoke(p1: Uri?) {
        // p1 is null when the picker returns no file; it is forwarded as-is along with the
        // captured state.
        onPdfUriPicked(data, scope, strings, context, periodTitle, showSystem, chosenUrdu, askLang, p1)
    }
}

package com.syribex.merawaqt

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

/** The save dialog's answer: closes the language prompt and, for a picked document, saves the PDF. */
public fun onPdfUriPicked(
    data: PeriodData,
    scope: CoroutineScope,
    strings: L,
    context: Context,
    periodTitle: String,
    showSystem: Boolean,
    chosenUrdu: MutableState<Boolean>,
    askLang: MutableState<Boolean>,
    uri: Uri?,
) {
    askLang.value = false
    // uri is null when the user cancels the save dialog; nothing is written then.
    if (uri != null) scope.launch {
        savePdfAndToast(strings, context, uri, periodTitle, data, showSystem, chosenUrdu, mutableStateOf(null))
    }
}

package com.syribex.merawaqt

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

public class PdfUriPickedHandler(
    public val data: PeriodData,
    public val scope: CoroutineScope,
    public val strings: L,
    public val context: Context,
    public val periodTitle: String,
    public val showSystem: Boolean,
    public val chosenUrdu: MutableState<Boolean>,
    public val askLang: MutableState<Boolean>,
) : (Uri?) -> Unit {
    public override fun invoke(uri: Uri?) {
        // uri is null when the picker returns no file; it is forwarded as-is along with the
        // captured state.
        onPdfUriPicked(data, scope, strings, context, periodTitle, showSystem, chosenUrdu, askLang, uri)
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

/*
 * Renders a text button that commits the Urdu choice and starts the document saver, suggesting a
 * file name built from the period.
 */
package com.syribex.merawaqt

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Picks the Urdu report, closes the language prompt and opens the file saver.
@Composable
public fun UrduPdfOptionButton(
  saver: ManagedActivityResultLauncher<String, Uri?>,
  period: Int,
  chosenUrdu: MutableState<Boolean>,
  askLang: MutableState<Boolean>,
) {
  // Both states are set before launch, so when the saver returns, the prompt is already closed and
  // the PDF build reads chosenUrdu as true.
  TextButton(
    onClick = {
      chosenUrdu.value = true
      askLang.value = false
      saver.launch(PdfReport.fileName(true, period))
    },
  ) { Text("Export PDF") }
}

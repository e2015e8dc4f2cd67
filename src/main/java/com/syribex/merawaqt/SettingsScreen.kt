/*
 * Renders the settings screen as a scrolling column of section cards whose toggle values are owned
 * by the caller: each switch reports its new value through a callback, and the screen only
 * reflects the booleans passed in. On first composition it reads the start of the stored history
 * on the IO dispatcher and shows it once known. Export runs in a coroutine tied to the screen,
 * builds the CSV off the main thread, then hands it to a share chooser. Each database access opens
 * its own Db and closes it right after one query.
 */
package com.syribex.merawaqt

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
private fun ToggleRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width left over, so the Switch stays at the end of
        // the row whatever the label's length.
        Text(label, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/** Settings: language, theme and system-app toggles, about, data actions and info. */
@Composable
fun SettingsScreen(
    l: L,
    urdu: Boolean,
    dark: Boolean,
    showSystem: Boolean,
    onAbout: () -> Unit,
    onUrdu: (Boolean) -> Unit,
    onDark: (Boolean) -> Unit,
    onSystem: (Boolean) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Start of the recorded history, loaded off the main thread; null while unknown.
    var since by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the load runs once when the screen enters composition, not on every
    // recomposition, and is cancelled if the screen leaves first.
    LaunchedEffect(Unit) { since = withContext(Dispatchers.IO) { loadSince(context) } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        SectionCard {
            // The label names the current choice, so the switch on means Urdu and off means
            // English.
            ToggleRow(l.language + ": " + if (urdu) "اردو" else "English", urdu, onUrdu)
            ToggleRow(l.darkMode, dark, onDark)
            ToggleRow(l.includeSystem, showSystem, onSystem)
        }
        SectionCard {
            Button(
                onClick = onAbout,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            ) { Text(l.about) }
        }
        SectionCard {
            OutlinedButton(
                onClick = { scope.launch { exportData(context, l) } },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            ) { Text(l.exportCsv) }
            Spacer(Modifier.height(10.dp))
            OutlinedButton(
                onClick = {
                    context.startActivity(Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS))
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            ) { Text(l.grantBtn) }
        }
        SectionCard {
            // The line and its spacer stay hidden both before the load finishes and when loadSince
            // finds nothing stored, since both cases leave since null.
            since?.let {
                Text(
                    l.recordedSince + ": " + it,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(8.dp))
            }
            Text(
                l.privacy,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f)
            )
            Spacer(Modifier.height(8.dp))
            Text(
                l.historyNote,
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f)
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "علی / 0300 000 0000",
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                "Mera Waqt v1.3.0",
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}

/** Earliest stored day, or null when nothing is stored yet. */
private fun loadSince(context: Context): String? {
    val db = Db(context)
    // also runs close only after earliestDay has produced its value, so the value is read before
    // the Db is closed.
    return db.earliestDay().also { db.close() }
}

/** Every stored usage row as CSV, handed to the system share sheet. */
private suspend fun exportData(context: Context, l: L) {
    val csv = withContext(Dispatchers.IO) {
        val db = Db(context)
        val rows = db.allRows().also { db.close() }
        buildString {
            append("day,pkg,sec,launches,exact\n")
            // Each row becomes one line by joining its values with commas, for example values d,
            // p, 120, 3, 1 give d,p,120,3,1 under the five-column header.
            rows.forEach { append(it.joinToString(",")).append('\n') }
        }
    }
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/csv"
        // The whole CSV travels as the intent's text extra rather than as a file or stream.
        putExtra(Intent.EXTRA_TEXT, csv)
    }
    // createChooser makes the system show the app picker on every export, titled with the export
    // label; this runs after withContext has returned to the launching coroutine's dispatcher.
    context.startActivity(Intent.createChooser(send, l.exportCsv))
}

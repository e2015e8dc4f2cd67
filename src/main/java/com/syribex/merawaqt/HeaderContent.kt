/*
 * Renders the app header as a composable function object whose state is all owned by the caller
 * and passed in as MutableState. One row holds a weighted title column, a language toggle and a
 * refresh button. The toggle flips urdu and saves it through Prefs. The refresh button reads
 * granted before launching resync in the given scope. Because busy is read during composition, the
 * button redraws whenever that flag changes.
 */
package com.syribex.merawaqt

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Top header: app title and tagline, the language switcher and a refresh
 * button that re-syncs when permission has been granted. It reads and writes
 * the shared state passed in.
 */
class HeaderContent(
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val l: L,
    private val urdu: MutableState<Boolean>,
    private val granted: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val version: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 18.dp, top = 18.dp, end = 10.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Weight 1f makes this column take all width left over after the two buttons, so
                // the buttons keep their natural size at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        l.appName,
                        fontSize = 23.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                    // Drawn at 60 percent of the onSurface alpha so it reads as secondary to the
                    // title, and capped at two lines so a long tagline cannot grow the header
                    // further.
                    Text(
                        l.tagline,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.60f),
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                        maxLines = 2,
                    )
                }
                // The state is flipped before it is saved, so Prefs always gets the new value.
                // Saving keeps the choice beyond this composition.
                TextButton(onClick = { urdu.value = !urdu.value; Prefs.setUrdu(ctx, urdu.value) }) {
                    Text(l.langSwitch, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                }
                // A tap does nothing until granted is true. The last resync argument is always
                // false here.
                IconButton(onClick = { if (granted.value) resync(scope, busy, ctx, version, false) }) {
                    // When busy is true, the button shows a 20 dp spinner in place of the refresh
                    // icon but stays clickable, so the granted check is the only guard on the tap.
                    if (busy.value) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.Filled.Refresh, contentDescription = l.refresh)
                    }
                }
            }
        }
    }
}

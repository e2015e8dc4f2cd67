/*
 * Launches the app by enqueuing a background SnapshotWorker job and setting the Compose root.
 * MeraWaqtApp holds the top-level UI state in remembered MutableStates seeded from Prefs and
 * Collector. It builds an L from the language flag and applies the dark or light scheme and RTL
 * direction for Urdu, then hands those state holders to RootScaffoldContent. Once usage access is
 * granted, a LaunchedEffect calls resync, which runs the collector on the IO dispatcher and then
 * increments a version counter that signals fresh data. BottomBar and PermissionScreen hold no
 * state and work only from the values and callbacks passed in.
 */
package com.syribex.merawaqt

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.rememberCoroutineScope
import java.util.concurrent.TimeUnit

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scheduling runs on every onCreate, including recreation; KEEP in scheduleDailySnapshot
        // makes the repeat calls leave the existing schedule in place.
        scheduleDailySnapshot(this)
        setContent { MeraWaqtApp() }
    }
}

/**
 * Only these roles are overridden; every other colour comes from the Material3 light defaults, and
 * primaryContainer reuses the primary blue.
 */
private val LightScheme = lightColorScheme(
    primary = Color(0xFF1F6FEB),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF1F6FEB),
    onPrimaryContainer = Color.White,
    background = Color(0xFFFAFBFD),
    surfaceVariant = Color(0xFFF2F4F8)
)

/**
 * Dark counterpart to LightScheme, overriding the same six roles over the Material3 dark defaults.
 */
private val DarkScheme = darkColorScheme(
    primary = Color(0xFF6DA8FF),
    onPrimary = Color(0xFF00284D),
    primaryContainer = Color(0xFF123A6B),
    onPrimaryContainer = Color.White,
    background = Color(0xFF0E1116),
    surfaceVariant = Color(0xFF1B1F27)
)

/**
 * Registers SnapshotWorker as unique periodic work every 6 hours; with KEEP, an existing entry
 * named "merawaqt_snapshot" is left untouched and this request is dropped, so repeated launches do
 * not restart the interval.
 */
fun scheduleDailySnapshot(ctx: Context) {
    try {
        val req = PeriodicWorkRequestBuilder<SnapshotWorker>(6, TimeUnit.HOURS).build()
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
            "merawaqt_snapshot", ExistingPeriodicWorkPolicy.KEEP, req
        )
    } catch (e: Throwable) {
    }
}

@Composable
fun MeraWaqtApp() {
    val ctx = LocalContext.current
    // remember keeps these values across recompositions only; when the activity is recreated they
    // are read again from Prefs and Collector.
    val urdu = remember { mutableStateOf(Prefs.urdu(ctx)) }
    val dark = remember { mutableStateOf(Prefs.dark(ctx)) }
    val showSystem = remember { mutableStateOf(Prefs.showSystem(ctx)) }
    val tab = remember { mutableStateOf(0) }
    // Permission is checked once here; afterwards this value changes only when code holding the
    // state sets it.
    val granted = remember { mutableStateOf(Collector.hasPermission(ctx)) }
    // Its number means nothing by itself; only the change after each sync matters to readers.
    val version = remember { mutableStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val splashDone = remember { mutableStateOf(false) }
    val showAbout = remember { mutableStateOf(false) }
    // Rebuilt on every recomposition, which costs little because L holds only a flag; reading
    // urdu.value here makes a language change recompose the whole tree.
    val l = L(urdu.value)

    // resync launches into this scope, not the effect's, so a running sync survives granted
    // changing and is cancelled only when MeraWaqtApp leaves composition.
    val scope = rememberCoroutineScope()

    // Resync whenever access is (or becomes) granted.
    LaunchedEffect(granted.value) { if (granted.value) resync(scope, busy, ctx, version, !Prefs.backfilled(ctx)) }

    MaterialTheme(colorScheme = if (dark.value) DarkScheme else LightScheme) {
    // Urdu switches the whole tree to right-to-left, so rows and the bottom bar mirror.
    CompositionLocalProvider(LocalLayoutDirection provides if (urdu.value) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        RootScaffoldContent(splashDone, urdu, ctx, scope, l, granted, busy, version, tab, showAbout, showSystem, dark)
    }
    }
}

/** Runs the collector off the main thread, showing busy meanwhile, then bumps the data version. */
fun resync(scope: CoroutineScope, busy: MutableState<Boolean>, ctx: Context, version: MutableState<Int>, deep: Boolean) {
    scope.launch {
        busy.value = true
        withContext(Dispatchers.IO) { syncCollector(ctx, deep) }
        // busy clears before the version bump, so screens that reload on the new version already
        // see busy as false.
        busy.value = false; version.value++
    }
}

@Composable
fun BottomBar(items: List<Pair<ImageVector, String>>, selected: Int, onSelect: (Int) -> Unit) {
    // Item colours below replace the default selected-pill look.
    NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
        // Each item index is the tab value, so this list order must match the
        // branches of `when (tab)` in RootScaffoldContent.
        items.forEachIndexed { i, (ic, label) ->
            NavigationBarItem(selected = selected == i, onClick = { onSelect(i) },
                icon = { Icon(ic, contentDescription = label, modifier = Modifier.size(20.dp)) },
                label = { Text(label, fontSize = 9.5.sp, maxLines = 1) },
                colors = NavigationBarItemDefaults.colors(
                    indicatorColor = Color.Transparent,
                    selectedIconColor = MaterialTheme.colorScheme.primary,
                    selectedTextColor = MaterialTheme.colorScheme.primary,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                    unselectedTextColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f)
                ))
        }
    }
}

@Composable
fun PermissionScreen(l: L, onGrant: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(28.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // Null description because the lock is decorative; the title text below states the
        // meaning.
        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(56.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(18.dp))
        Text(l.grantTitle, fontSize = 21.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(10.dp))
        Text(l.grantBody, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f), fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        Button(onClick = onGrant, shape = RoundedCornerShape(14.dp)) { Text(l.grantBtn) }
        Spacer(Modifier.height(16.dp))
        Text(l.privacy, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), fontSize = 11.sp, textAlign = TextAlign.Center)
    }
}

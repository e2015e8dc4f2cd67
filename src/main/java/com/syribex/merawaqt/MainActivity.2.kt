package com.syribex.merawaqt

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.rememberCoroutineScope
import java.util.concurrent.TimeUnit

private val LightScheme = lightColorScheme(
    primary = Color(0xFF1F6FEB),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF1F6FEB),
    onPrimaryContainer = Color.White,
    background = Color(0xFFFAFBFD),
    surfaceVariant = Color(0xFFF2F4F8)
)

private val DarkScheme = darkColorScheme(
    primary = Color(0xFF6DA8FF),
    onPrimary = Color(0xFF00284D),
    primaryContainer = Color(0xFF123A6B),
    onPrimaryContainer = Color.White,
    background = Color(0xFF0E1116),
    surfaceVariant = Color(0xFF1B1F27)
)

fun scheduleDailySnapshot(ctx: Context) {
    try {
        // KEEP leaves an already enqueued request in place, so calling this on every start does
        // not reset the six-hour period.
        val req = PeriodicWorkRequestBuilder<SnapshotWorker>(6, TimeUnit.HOURS).build()
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
            "merawaqt_snapshot", ExistingPeriodicWorkPolicy.KEEP, req
        )
    } catch (e: Throwable) {
    }
}

@Composable
fun Root() {
    val ctx = LocalContext.current
    // Preferences are read only on first composition. Later toggles update both the state and
    // Prefs, so the two stay in step.
    var urdu by remember { mutableStateOf(Prefs.urdu(ctx)) }
    var dark by remember { mutableStateOf(Prefs.dark(ctx)) }
    var showSystem by remember { mutableStateOf(Prefs.showSystem(ctx)) }
    var tab by remember { mutableStateOf(0) }
    // LaunchedEffect below restarts only when this value changes, so a resync runs each time it
    // turns true.
    var granted by remember { mutableStateOf(Collector.hasPermission(ctx)) }
    var version by remember { mutableStateOf(0) }
    var busy by remember { mutableStateOf(false) }
    var splashDone by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    val l = L(urdu)

    val scope = rememberCoroutineScope()

    fun resync(deep: Boolean) {
        scope.launch {
            busy = true
            withContext(Dispatchers.IO) {
                if (deep || !Prefs.backfilled(ctx)) {
                    // The backfilled flag is set even if backfill throws, because runCatching
                    // swallows the error. Later non-deep resyncs then skip it, and only a deep
                    // resync runs it again.
                    runCatching { Collector.backfill(ctx, 60) }; Prefs.setBackfilled(ctx, true)
                }
                val now = System.currentTimeMillis()
                // On the first run lastCollected is 0, so the window starts six hours back (6 ×
                // 3600 × 1000 = 21,600,000 ms), the same span as the periodic snapshot interval.
                runCatching { Collector.recordSince(ctx, Prefs.lastCollected(ctx).takeIf { it > 0 } ?: (now - 6L * 3600 * 1000), now) }
                runCatching { Collector.snapshotInstalled(ctx) }
                // The stored time is the `now` taken before collecting, so the next window starts
                // where this one ended. It is saved even when recordSince fails.
                Prefs.setLastCollected(ctx, now)
            }
            // After withContext this code is back on the composition's scope. Bumping version
            // makes the screens that take it reload their data.
            busy = false; version++
        }
    }

    // Resync whenever access is (or becomes) granted.
    LaunchedEffect(granted) { if (granted) resync(!Prefs.backfilled(ctx)) }

    MaterialTheme(colorScheme = if (dark) DarkScheme else LightScheme) {
    // Urdu mirrors the whole layout to right-to-left, including the top bar and the tab order.
    CompositionLocalProvider(LocalLayoutDirection provides if (urdu) LayoutDirection.Rtl else LayoutDirection.Ltr) {
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            // top bar
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Robot(Modifier.size(40.dp))
                Spacer(Modifier.width(10.dp))
                Text(l.appTitle, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { showAbout = true }) { Icon(Icons.Filled.Info, contentDescription = "service", tint = MaterialTheme.colorScheme.onSurface) }
                // The new value is computed once and used for both the state and the saved
                // preference, so the two cannot disagree.
                IconButton(onClick = { val n = !urdu; urdu = n; Prefs.setUrdu(ctx, n) }) { Icon(Icons.Filled.Language, contentDescription = null, tint = MaterialTheme.colorScheme.onSurface) }
                IconButton(onClick = { val d = !dark; dark = d; Prefs.setDark(ctx, d) }) {
                    Icon(if (dark) Icons.Filled.LightMode else Icons.Filled.DarkMode, contentDescription = "theme", tint = MaterialTheme.colorScheme.onSurface)
                }
                // While busy the icon is only dimmed, and a tap still calls resync(true).
                IconButton(onClick = { resync(true) }) { Icon(Icons.Filled.Refresh, contentDescription = null, tint = if (busy) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f) else MaterialTheme.colorScheme.onSurface) }
            }
            when {
                // The context may not be an Activity, so NEW_TASK is added to let startActivity
                // launch from it.
                !granted -> PermissionScreen(l) { ctx.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                else -> {
                    // weight(1f) gives the screen the height left over, which keeps the
                    // NavigationBar pinned to the bottom.
                    Box(Modifier.weight(1f)) {
                        when (tab) {
                            0 -> TodayScreen(l, showSystem, true)
                            1 -> IntelScreen(l, version)
                            2 -> AppsScreen(l, showSystem, version, 0)
                            else -> TimelineScreen(l, version)
                        }
                    }
                    NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                        val items = listOf(
                            l.tabToday to Icons.Filled.Timer,
                            l.tabIntel to Icons.Filled.DataUsage,
                            l.tabApps to Icons.Filled.Apps,
                            l.tabLog to Icons.Filled.History
                        )
                        // Each item index is the tab value, so this list order must match the
                        // branches of `when (tab)` above.
                        items.forEachIndexed { i, (label, ic) ->
                            NavigationBarItem(selected = tab == i, onClick = { tab = i },
                                icon = { Icon(ic, contentDescription = label, modifier = Modifier.size(20.dp)) },
                                label = { Text(label, fontSize = 9.5.sp, maxLines = 1) },
                                colors = NavigationBarItemDefaults.colors(
                                    indicatorColor = androidx.compose.ui.graphics.Color.Transparent,
                                    selectedIconColor = MaterialTheme.colorScheme.primary,
                                    selectedTextColor = MaterialTheme.colorScheme.primary,
                                    unselectedIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                                    unselectedTextColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f)
                                ))
                        }
                    }
                }
            }
        }
        // These are drawn after the Column inside the same Box, so they overlay the app content
        // instead of replacing it.
        if (!splashDone) SplashScreen(onDone = { splashDone = true })
        if (showAbout) AboutDialog(l) { showAbout = false }
    }
    }
    }
}

@Composable
fun PermissionScreen(l: L, onGrant: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(28.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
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

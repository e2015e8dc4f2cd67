/*
 * Decides what the app's root screen shows: a splash sequence until it signals done, then a
 * scaffold with header, bottom bar and a body chosen from state. All state lives in MutableState
 * holders owned by the caller, so writes made here (tab, version, granted and the settings flags)
 * recompose this function and any screen that reads them. The body shows the about screen first,
 * then the permission screen while usage access is missing, then one screen per tab index.
 */
package com.syribex.merawaqt

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RootScaffoldContent(
    splashDone: MutableState<Boolean>,
    urdu: MutableState<Boolean>,
    ctx: Context,
    scope: CoroutineScope,
    l: L,
    granted: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    version: MutableState<Int>,
    tab: MutableState<Int>,
    showAbout: MutableState<Boolean>,
    showSystem: MutableState<Boolean>,
    dark: MutableState<Boolean>,
) {
    if (!splashDone.value) {
        SplashSequence(urdu.value, { splashDone.value = true })
    } else Scaffold(
        topBar = {
            HeaderContent(ctx, scope, l, urdu, granted, busy, version)()
        },
        bottomBar = {
            BottomBarContent(l, tab)()
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { pad ->
        Box(Modifier.padding(pad)) {
            when {
                // The about flag is checked before permission, so the about screen can open even
                // when usage access isn't granted.
                showAbout.value -> AboutScreen(l) { showAbout.value = false }
                !granted.value -> {
                    PermissionScreen(l) {
                        // Only opens the system settings page; granted is refreshed by the effect
                        // below, which runs when this branch enters composition and again when tab
                        // or version changes.
                        ctx.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                    }
                    // Re-check the usage access permission whenever the tab or data version changes
                    LaunchedEffect(tab.value, version.value) { granted.value = Collector.hasPermission(ctx) }
                }
                else -> when (tab.value) {
                    // Tab indices 0 to 3 map to fixed screens; any other value, such as 4, falls
                    // through to settings.
                    0 -> PeriodScreen(l, 0, showSystem.value, version.value)
                    1 -> ReportScreen(l, showSystem.value, version.value)
                    2 -> RealityScreen(l, showSystem.value, version.value)
                    3 -> GoalScreen(l, version.value)
                    else -> SettingsScreen(l, urdu.value, dark.value, showSystem.value,
                        { showAbout.value = true },
                        {
                            // Each setting updates in-memory state first, so the UI changes at
                            // once, then persists it through Prefs.
                            urdu.value = it
                            Prefs.setUrdu(ctx, it)
                        },
                        {
                            dark.value = it
                            Prefs.setDark(ctx, it)
                        },
                        {
                            showSystem.value = it
                            Prefs.setShowSystem(ctx, it)
                            // Bumping version hands every screen a new version argument, so
                            // toggling system apps recomposes them with the changed filter.
                            version.value += 1
                        }
                    )
                }
            }
        }
    }
}

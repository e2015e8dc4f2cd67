package com.syribex.merawaqt

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every creation, including recreation, before the UI is set.
        scheduleDailySnapshot(this)
        setContent { MeraWaqtApp() }
    }
}

package com.syribex.merawaqt

import android.app.Application
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric

/** Robolectric does not start manifest <provider>s by itself: start androidx.startup's one, as the OS would. */
class TestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
    }
}

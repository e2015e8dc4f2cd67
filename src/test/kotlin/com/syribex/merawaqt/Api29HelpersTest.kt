package com.syribex.merawaqt

import android.graphics.Region
import android.view.View
import android.view.inputmethod.EditorInfo
import kotlin.io.path.`DirectoryEntriesReader$$ExternalSyntheticApiModelOutline0` as Api29
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * The API-29 helpers in package kotlin.io.path. Robolectric leaves kotlin.* classes to the plain
 * class loader, so these run on android-all's own framework classes, outside the sandbox.
 */
class Api29HelpersTest {
    @Test fun buildersDelegateInfoAndMimeTypes() {
        val insets = Api29.m().build()
        assertEquals(insets, Api29.m(insets).build())
        // TouchDelegateInfo itself refuses an empty map.
        assertThrows(IllegalArgumentException::class.java) { Api29.m(emptyMap<Region, View>()) }
        val editor = EditorInfo()
        Api29.m(editor, arrayOf("image/png"))
        assertArrayEquals(arrayOf("image/png"), editor.contentMimeTypes)
        Api29.m(editor, null)
        assertNull(editor.contentMimeTypes)
    }
}

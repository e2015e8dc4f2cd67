/*
 * Static helpers that construct Android framework objects or set an EditorInfo field: empty or
 * insets-seeded WindowInsets.Builder instances, a TouchDelegateInfo from a region-to-view map, and
 * content MIME types.
 */
package kotlin.io.path

import android.graphics.Region
import android.view.View
import android.view.WindowInsets
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo

object `DirectoryEntriesReader$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(): WindowInsets.Builder {
        return WindowInsets.Builder()
    }

    @JvmStatic
    fun m(windowInsets: WindowInsets): WindowInsets.Builder {
        return WindowInsets.Builder(windowInsets)
    }

    @JvmStatic
    fun m(map: Map<Region, View>): AccessibilityNodeInfo.TouchDelegateInfo {
        return AccessibilityNodeInfo.TouchDelegateInfo(map)
    }

    @JvmStatic
    fun m(editorInfo: EditorInfo, contentMimeTypes: Array<String>?) {
        // A null array is assigned as is.
        editorInfo.contentMimeTypes = contentMimeTypes
    }
}

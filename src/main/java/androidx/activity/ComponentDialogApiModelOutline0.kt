/*
 * Gathers static one-line helpers. They construct platform objects (notification channels, job
 * work items, shortcut builders, camera input and output configurations), cast untyped values to
 * platform callback types, and read or write framework state. The object has no fields, so no call
 * depends on another and callers may use them in any order.
 */
package androidx.activity

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.pm.ShortcutInfo
import android.hardware.camera2.params.InputConfiguration
import android.hardware.camera2.params.OutputConfiguration
import android.media.browse.MediaBrowser
import android.window.OnBackInvokedCallback

object ComponentDialogApiModelOutline0 {
    /**
     * The arguments reach the NotificationChannel constructor unchanged.
     */
    @JvmStatic
    fun createNotificationChannel(
        id: String?,
        name: CharSequence?,
        importance: Int,
    ): android.app.NotificationChannel = NotificationChannel(id, name, importance)

    @JvmStatic
    fun createJobWorkItem(intent: android.content.Intent?): android.app.job.JobWorkItem =
        JobWorkItem(intent)

    @JvmStatic
    fun createShortcutInfoBuilder(
        context: android.content.Context?,
        id: String?,
    ): android.content.pm.ShortcutInfo.Builder = ShortcutInfo.Builder(context, id)

    @JvmStatic
    fun createInputConfiguration(
        width: Int,
        height: Int,
        format: Int,
    ): android.hardware.camera2.params.InputConfiguration =
        InputConfiguration(width, height, format)

    @JvmStatic
    fun createOutputConfiguration(
        surfaceSize: android.util.Size?,
        klass: Class<*>?,
    ): android.hardware.camera2.params.OutputConfiguration =
        OutputConfiguration(surfaceSize, klass)

    /**
     * Null input yields null, but any non-null value of another type throws ClassCastException
     * instead of returning null.
     */
    @JvmStatic
    fun asItemCallback(obj: Any?): android.media.browse.MediaBrowser.ItemCallback? =
        obj as MediaBrowser.ItemCallback?

    @JvmStatic
    fun asOnBackInvokedCallback(obj: Any?): android.window.OnBackInvokedCallback? =
        obj as OnBackInvokedCallback?

    @JvmStatic
    fun getOnBackInvokedDispatcher(dialog: ComponentDialog): android.window.OnBackInvokedDispatcher =
        dialog.getOnBackInvokedDispatcher()

    @JvmStatic
    fun doNothing() {}

    @JvmStatic
    fun setColorMode(
        configuration: android.content.res.Configuration,
        colorMode: Int,
    ) {
        // The Configuration passed in is changed in place, so the caller sees the new colorMode.
        configuration.colorMode = colorMode
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    @JvmStatic
    fun doNothing2() {}
}

/*
 * Static wrappers that call newer platform APIs for MainActivity, so the RequiresApi annotation
 * sits here while callers perform the API-level checks before calling.
 */
package com.obdalio.fep;

import android.app.NotificationChannel;
import android.os.Build;
import android.view.Display;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Wrappers around platform APIs that are only available on newer API levels.
 */
@RequiresApi(Build.VERSION_CODES.O)
public final class PlatformApiHelper {

    public static void noOp() {
        // Intentionally empty
    }

    static public NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Needs API 30 on top of the class-level API 26 requirement.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    public static Display getDisplay(AppCompatActivity activity) {
        return activity.getDisplay();
    }

    public static Object getSystemService(MainActivity activity, Class<?> serviceClass) {
        return activity.getSystemService(serviceClass);
    }

    /**
     * True when the user has declined before and a rationale should be shown; MainActivity then
     * skips the direct permission request.
     */
    public static boolean shouldShowRationale(MainActivity mainActivity, String permission) {
        return mainActivity.shouldShowRequestPermissionRationale(permission);
    }
}

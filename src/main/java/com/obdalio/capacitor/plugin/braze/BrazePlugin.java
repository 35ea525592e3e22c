/*
 * Registers the Braze SDK's activity lifecycle listener on the application, so that Braze sees
 * each activity start and stop from then on.
 */
package com.obdalio.capacitor.plugin.braze;

import android.app.Application;

import com.braze.BrazeActivityLifecycleCallbackListener;

public class BrazePlugin {
    /**
     * Lets Braze follow every activity's lifecycle (sessions, in-app messages). Call it before the
     * bridge is created.
     */
    public static void registerCallback(Application application) {
        application.registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener());
    }
}

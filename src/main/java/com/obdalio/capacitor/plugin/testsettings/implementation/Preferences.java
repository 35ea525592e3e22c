/*
 * Stores the selected backend environment under one key, in a private shared preferences file, as
 * the enum constant's name.
 */
package com.obdalio.capacitor.plugin.testsettings.implementation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The test settings kept on the device.
 */
public class Preferences {
    private static final String SELECTED_BACKEND_ENVIRONMENT = "selectedBackendEnvironment";

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("TestSettings", Context.MODE_PRIVATE);
    }

    /** PRODUCTION until one is set. */
    public BackendEnvironment getSelectedBackendEnvironment() {
        // valueOf throws IllegalArgumentException if the stored text is not a constant's name; the
        // setter below writes name().
        return BackendEnvironment.valueOf(preferences.getString(SELECTED_BACKEND_ENVIRONMENT, BackendEnvironment.PRODUCTION.name()));
    }

    public void setSelectedBackendEnvironment(BackendEnvironment backendEnvironment) {
        preferences.edit().putString(SELECTED_BACKEND_ENVIRONMENT, backendEnvironment.name()).apply();
    }
}

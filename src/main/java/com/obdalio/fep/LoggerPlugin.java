/*
 * Forwards messages from JavaScript to Android's log: each of the optional debug, error and info
 * strings that is present and non-empty is logged at its own level under its own tag, and the call
 * always resolves.
 */
package com.obdalio.fep;

import android.util.Log;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Logger")
public class LoggerPlugin extends Plugin {
    @PluginMethod
    public void log(PluginCall call) {
        String debug = call.getString("debug");
        if (debug != null && !debug.isEmpty()) {
            Log.d("Log-debug", debug);
        }

        String error = call.getString("error");
        if (error != null && !error.isEmpty()) {
            Log.e("Log-error", error);
        }

        String info = call.getString("info");
        if (info != null && !info.isEmpty()) {
            Log.i("Log-info", info);
        }

        call.resolve();
    }
}

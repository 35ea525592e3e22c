/*
 * Exposes a consent SDK to the JavaScript side as a Capacitor plugin: each @PluginMethod reads or
 * drives a CookieConsentService and resolves or rejects the call. load() creates the service,
 * checks the plugin config and, only if it is valid, starts initialization with a callback that
 * turns service status and consent changes into listener events. Methods that read banner data or
 * write consent first pass assureIsInitialized; status queries and showConsentPrompt run in any
 * state.
 */
package com.obdalio.capacitor.plugin.cookieconsent;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "CookieConsent")
public class CookieConsentPlugin extends Plugin {
    /**
     * Created in load() before the config check, so status queries still work when the config is
     * invalid and initialization never starts; getInitializationStatus then reports
     * NOT_INITIALISED.
     */
    private CookieConsentService implementation;

    /**
     * The constant names are sent as the JavaScript event names through toString(), so renaming
     * one changes the event the web side must listen for.
     */
    private enum ListenerEvent {
        initializationStatusChanged,
        initialized,
        consentChanged
    }

    @Override
    public void load() {
        this.implementation = new OneTrustCookieConsent(this);
        var pluginConfig = new CookieConsentPluginConfig(this.getConfig());
        if(!pluginConfig.getIsValid()) {
            warnMissingConfiguration();
            // An invalid config leaves the service uninitialized, so every method guarded by
            // assureIsInitialized will reject.
            return;
        }
        implementation.initialize(pluginConfig, new CookieConsentServiceCallback() {
            // Every status change is sent as initializationStatusChanged with the status name
            // under data; reaching INITIALISE_SUCCESSFUL also fires initialized with no payload,
            // so listeners can wait for that single event.
            @Override
            public void onStatusChanged(CookieConsentService.Status newStatus) {
                var result = new JSObject();
                result.put("data", newStatus.toString());
                notifyListeners(ListenerEvent.initializationStatusChanged.toString(), result);
                if (newStatus == CookieConsentService.Status.INITIALISE_SUCCESSFUL) {
                    notifyListeners(ListenerEvent.initialized.toString(), null);
                }
            }

            @Override
            public void onConsentChanged() {
                notifyListeners(ListenerEvent.consentChanged.toString(), null);
            }
        });
        super.load();
    }


    @PluginMethod
    public void getInitializationStatus(PluginCall call) {
        var result = new JSObject();
        result.put("value", implementation.getStatus().toString());
        call.resolve(result);
    }

    @PluginMethod
    public void isInitialized(PluginCall call) {
        var result = new JSObject();
        result.put("value", implementation.getIsInitialized());
        call.resolve(result);
    }

    @PluginMethod
    public void getShouldShowConsentPrompt(PluginCall call) {
        var result = new JSObject();
        result.put("value", implementation.getShouldShowConsentPrompt());
        call.resolve(result);
    }


    @PluginMethod
    public void showConsentPrompt(PluginCall call) {
        implementation.showConsentPrompt();
        call.resolve();
    }

    @PluginMethod
    public void getConsentPromptConfiguration(PluginCall call) {
        // On false the call has already been rejected, so the method must return without resolving
        // it.
        if(!assureIsInitialized(call))
            return;

        call.resolve(implementation.getConsentPromptConfiguration());
    }

    @PluginMethod
    public void openConsentSettingsScreen(PluginCall call) {
        if(!assureIsInitialized(call))
            return;

        implementation.openConsentSettingsScreen();
        call.resolve();
    }

    @PluginMethod
    public void acceptAllCookies(PluginCall call) {
        if(!assureIsInitialized(call))
            return;

        implementation.acceptAllCookies();
        call.resolve();
    }

    @PluginMethod
    public void rejectAllCookies(PluginCall call) {
        if(!assureIsInitialized(call))
            return;

        implementation.rejectAllCookies();
        call.resolve();
    }

    @PluginMethod
    public void hasConsentFor(PluginCall call) {
        if(!assureIsInitialized(call))
            return;

        var category = call.getString("category");
        if (category == null) {
            call.reject("Required 'category' option not provided");
            return;
        }

        var res = new JSObject();
        res.put("value", implementation.hasConsentFor(category));
        call.resolve(res);
    }

    @PluginMethod
    public void getConsentStatus(PluginCall call) {
        // Null means the group data could not be read; an empty list instead resolves with an
        // empty object.
        var groups = implementation.getCookieGroupData();
        if (groups == null) {
            call.reject("Failed to retrieve cookie data from consent framework");
            return;
        }

        // The result is keyed by each group's OptanonGroupId, e.g. a group "X" yields {"X":
        // {"status": true, "isGpcEnabled": false}}; a repeated id keeps only the last group's
        // entry. A group lacking either field aborts the whole loop and rejects the call.
        try {
            var res = new JSObject();
            for (var groupData : groups) {
                var groupId = groupData.getString("OptanonGroupId");
                var groupRes = new JSObject();
                groupRes.put("status", implementation.hasConsentFor(groupId));
                groupRes.put("isGpcEnabled", groupData.getBoolean("IsGpcEnabled"));
                res.put(groupId, groupRes);
            }
            call.resolve(res);
        } catch (JSONException ex) {
            call.reject("Failed to process cookie data from consent framework");
        }
    }

    private static void warnMissingConfiguration(){
        Log.e("CookieConsentPlugin", "Missing required configuration in your app's capacitor config. Check the readme for details. Plugin will not work until this is resolved!");
    }

    /**
     * Rejects the call unless the service has reached successful initialization; a failed start
     * and one still running both count as not initialized.
     */
    private boolean assureIsInitialized(PluginCall call) {
        if (!implementation.getIsInitialized())      {
            call.reject("Plugin is not fully initialized. Please check application logs for details");
            return false;
        }
        return true;
    }
}

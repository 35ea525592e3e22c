/*
 * Exposes a JavaScript-callable plugin that lets a test build switch backend environments and show
 * a settings dialog. initialize creates the EnvironmentSelector and wires its callbacks: a
 * prepared writable bundle becomes the bridge's server base path, and a changed environment
 * reaches JavaScript as a backendEnvironmentChanged event. initialize must run before
 * handleWebBundleUpdated or getSelectedBackendEnvironment, because only it assigns
 * environmentSelector.
 */
package com.obdalio.capacitor.plugin.testsettings;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.obdalio.capacitor.plugin.testsettings.implementation.BackendEnvironment;
import com.obdalio.capacitor.plugin.testsettings.implementation.EnvironmentSelector;
import com.obdalio.capacitor.plugin.testsettings.implementation.TestSettingsFragment;

@CapacitorPlugin(name = "TestSettings")
public class TestSettingsPlugin extends Plugin {

    /**
     * The constant's name, obtained through toString, is the event name JavaScript listeners
     * subscribe to.
     */
    private enum ListenerEvent {
        backendEnvironmentChanged
    }

    private EnvironmentSelector environmentSelector;

    /**
     * Kept so closeSettingsScreen can remove the dialog that openSettingsScreen showed; null when
     * none is tracked.
     */
    private TestSettingsFragment testSettingsFragment;

    @PluginMethod
    @SuppressWarnings("unused")
    public void initialize(PluginCall call) {
        setupEnvironmentSelector();
        call.resolve();
    }

    @PluginMethod
    @SuppressWarnings("unused")
    public void handleWebBundleUpdated(PluginCall call) {
        // When the app updates web code, sync the settings with bridges server base path.
        BackendEnvironment environment = environmentSelector.getSelectedEnvironment();
        // Re-applies the stored choice to the new bundle; passing false keeps the
        // backendEnvironmentChanged event from firing.
        environmentSelector.setSelectedEnvironment(environment, false);
        call.resolve();
    }

    @PluginMethod
    @SuppressWarnings("unused")
    public void openSettingsScreen(PluginCall call) {
        // Each call creates a new dialog and replaces the tracked reference.
        testSettingsFragment = new TestSettingsFragment();
        testSettingsFragment.show(getActivity().getSupportFragmentManager(), "TestSettingsFragment");
        call.resolve();
    }

    @PluginMethod
    @SuppressWarnings("unused")
    public void closeSettingsScreen(PluginCall call) {
        // Rejects both when nothing was opened and when the tracked dialog is no longer attached.
        if (testSettingsFragment == null || !testSettingsFragment.isAdded()) {
            call.reject("No settings screen is currently open");
            return;
        }
        
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(testSettingsFragment)
                .commitAllowingStateLoss();
        testSettingsFragment = null;
        call.resolve();
    }

    @PluginMethod
    @SuppressWarnings("unused")
    public void getSelectedBackendEnvironment(PluginCall call) {
        JSObject jsObject = new JSObject();
        BackendEnvironment selectedEnv = environmentSelector.getSelectedEnvironment();
        BackendEnvironment activeEnv = environmentSelector.readActiveEnvironment();
        // Reports the stored choice next to the environment read back from the served bundle, e.g.
        // "Selected: X - Active: Y" with each display name.
        jsObject.put("value", "Selected: " + selectedEnv.getDisplayName() + " - Active: " + activeEnv.getDisplayName());
        call.resolve(jsObject);
    }

    private void setupEnvironmentSelector() {
        environmentSelector = new EnvironmentSelector(getContext());
        environmentSelector.setOnEnvironmentChangedListener(new EnvironmentSelector.OnEnvironmentChangedListener() {
            @Override
            public void onWritableEmbeddedBundlePrepared(String basePath) {
                bridge.setServerBasePath(basePath);
            }

            @Override
            public void onEnvironmentChanged(BackendEnvironment newEnvironment) {
                JSObject jsObject = new JSObject();
                // The display name is lower-cased, so "Staging" would be sent as "staging".
                jsObject.put("environment", newEnvironment.getDisplayName().toLowerCase());
                notifyListeners(ListenerEvent.backendEnvironmentChanged.toString(), jsObject);
            }
        });
    }
}

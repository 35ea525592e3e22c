/*
 * Declares the consent framework as the plugin drives it. initialize starts the framework, Status
 * tracks how far that start got, and a CookieConsentServiceCallback hears of status changes and
 * consent changes.
 */
package com.obdalio.capacitor.plugin.cookieconsent;

import com.getcapacitor.JSObject;

import java.util.List;

import org.json.JSONObject;

/**
 * A consent framework as the plugin uses it. Methods that read or change consent need the status
 * INITIALISE_SUCCESSFUL.
 */
public interface CookieConsentService {
    enum Status {
        NOT_INITIALISED,
        INITIALISING,
        INITIALISE_SUCCESSFUL,
        INITIALISE_FAILED
    }

    Status getStatus();

    Boolean getIsInitialized();

    Boolean getShouldShowConsentPrompt();

    void initialize(CookieConsentPluginConfig pluginConfig);

    /**
     * The callback form lets the caller follow each status change and every later consent change.
     */
    void initialize(CookieConsentPluginConfig pluginConfig, CookieConsentServiceCallback callback);

    void showConsentPrompt();

    JSObject getConsentPromptConfiguration();

    void openConsentSettingsScreen();

    void acceptAllCookies();

    void rejectAllCookies();

    boolean hasConsentFor(String categoryId);

    /** The cookie groups, or null when the framework's data cannot be read. */
    List<JSONObject> getCookieGroupData();
}

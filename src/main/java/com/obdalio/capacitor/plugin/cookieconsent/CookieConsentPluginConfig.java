/*
 * Wraps the plugin's Capacitor config and reads each entry from it on every call. The one
 * exception is the fallback texts, which the constructor copies once into a map of strings.
 * getIsValid checks the four string entries the consent framework needs, so callers can test it
 * before passing the getters on.
 */
package com.obdalio.capacitor.plugin.cookieconsent;

import com.getcapacitor.PluginConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The plugin's block "plugins.CookieConsent" of capacitor.config.json.
 */
public class CookieConsentPluginConfig {
    private final PluginConfig config;
    private final Map<String, String> consentPromptFallback = new HashMap<>();

    public CookieConsentPluginConfig(PluginConfig config) {
        this.config = config;
        // When getObject gives null, the map stays empty and every lookup in it gives null.
        JSONObject texts = config.getObject("consentPromptFallback");
        if (texts != null) {
            for (Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString stores non-string values as their text, so a number 3 becomes "3".
                consentPromptFallback.put(key, texts.optString(key));
            }
        }
    }

    public String getAppIdentifier() {
        return config.getString("appIdentifier");
    }

    public String getConfigurationVersion() {
        return config.getString("configurationVersion");
    }

    public String getStorageLocation() {
        return config.getString("storageLocation");
    }

    public String getLanguageCode() {
        return config.getString("languageCode");
    }

    public String getCountryCode() {
        return config.getString("countryCode");
    }

    public Boolean getLoggingEnabled() {
        // Boxed, but never null here: a missing entry gives false.
        return config.getBoolean("loggingEnabled", false);
    }

    /** Banner texts by banner key, used where the consent framework gives none; absent keys give null. */
    public Map<String, String> getConsentPromptFallback() {
        return consentPromptFallback;
    }

    /** False when appIdentifier, configurationVersion, storageLocation or languageCode is missing or empty. */
    public boolean getIsValid() {
        // Each getter reads the config afresh, and an empty string counts as missing, so "" for
        // languageCode makes the config invalid.
        for (String value : new String[] {getAppIdentifier(), getConfigurationVersion(), getStorageLocation(), getLanguageCode()}) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}

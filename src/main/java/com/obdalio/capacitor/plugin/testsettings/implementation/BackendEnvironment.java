/*
 * Names each backend by a display name for the settings screen and by a domain prefix. The mapping
 * file name is derived from the constant's name, not from the prefix.
 */
package com.obdalio.capacitor.plugin.testsettings.implementation;

import java.util.Locale;

/**
 * The backends that the web bundle can talk to, each at https://<domain prefix>.shop.example.
 */
public enum BackendEnvironment {
    PRODUCTION("Production", "www"),
    STAGING("Staging", "staging"),
    DEVELOPMENT("Development", "dev");

    private final String displayName;
    private final String domainPrefix;

    BackendEnvironment(String displayName, String domainPrefix) {
        this.displayName = displayName;
        this.domainPrefix = domainPrefix;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The mapping file in the web bundle's root, e.g. "mapping-staging.json". */
    public String getMappingFile() {
        // Built from name(), so DEVELOPMENT gives "mapping-development.json" even though its
        // prefix is "dev".
        return "mapping-" + name().toLowerCase(Locale.ROOT) + ".json";
    }

    /** The environment with the given domain prefix, else PRODUCTION. */
    public static BackendEnvironment fromDomainPrefix(String domainPrefix) {
        for (BackendEnvironment environment : values()) {
            // An exact, case-sensitive match, so null or an unknown prefix such as "qa" falls
            // through to PRODUCTION.
            if (environment.domainPrefix.equals(domainPrefix)) {
                return environment;
            }
        }
        return PRODUCTION;
    }
}

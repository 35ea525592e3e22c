/*
 * Receives the consent service's status changes and its consent changes.
 */
package com.obdalio.capacitor.plugin.cookieconsent;

public interface CookieConsentServiceCallback {
    void onStatusChanged(CookieConsentService.Status newStatus);

    void onConsentChanged();
}

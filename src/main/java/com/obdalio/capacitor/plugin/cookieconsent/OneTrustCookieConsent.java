/*
 * Implements CookieConsentService on top of the headless consent SDK, holding one SDK instance per
 * plugin. The constructor registers an SDK event listener that forwards the user's committed
 * choices to the stored callback as consent changes. initialize stores the config, sets the SDK
 * log level and starts the SDK; setStatus then moves the status from NOT_INITIALISED through
 * INITIALISING to INITIALISE_SUCCESSFUL or INITIALISE_FAILED and reports each step to the callback
 * once one is set. UI calls are posted to the main looper, and banner text is read from the SDK
 * with config fallbacks, so initialize must run before getConsentPromptConfiguration.
 */
package com.obdalio.capacitor.plugin.cookieconsent;

import android.os.Handler;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneTrustCookieConsent implements CookieConsentService{
    private final OTPublishersHeadlessSDK sdk;
    /**
     * Null until initialize; getBannerDataField reads its fallback map, so banner text needs
     * initialize to have run first.
     */
    private CookieConsentPluginConfig pluginConfig;
    /**
     * Set only by the two-argument initialize; listener events and setStatus deliver to it.
     */
    private CookieConsentServiceCallback callback;
    private final Plugin plugin;
    private CookieConsentService.Status _status = CookieConsentService.Status.NOT_INITIALISED;

    public OneTrustCookieConsent(Plugin plugin) {
        this.plugin = plugin;
        this.sdk = new OTPublishersHeadlessSDK(plugin.getContext());
        // Only the events that commit a choice (accept all, reject all, confirm) are forwarded as
        // consent changes; show, hide and single purpose or vendor toggles are left empty.
        this.sdk.addEventListener(new OTEventListener() {
            @Override
            public void allSDKViewsDismissed(String s) {

            }

            @Override
            public void onHideBanner() {

            }

            @Override
            public void onBannerClickedAcceptAll() {
                callback.onConsentChanged();
            }

            @Override
            public void onBannerClickedRejectAll() {
                callback.onConsentChanged();
            }

            @Override
            public void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason) {

            }

            @Override
            public void onHidePreferenceCenter() {

            }

            @Override
            public void onPreferenceCenterAcceptAll() {
                callback.onConsentChanged();
            }

            @Override
            public void onPreferenceCenterRejectAll() {
                callback.onConsentChanged();
            }

            @Override
            public void onPreferenceCenterConfirmChoices() {
                callback.onConsentChanged();
            }

            @Override
            public void onPreferenceCenterPurposeConsentChanged(String purposeId, int consentStatus) {

            }

            @Override
            public void onPreferenceCenterPurposeLegitimateInterestChanged(String purposeId, int legitimateInterestStatus) {

            }

            @Override
            public void onShowVendorList() {

            }

            @Override
            public void onHideVendorList() {

            }

            @Override
            public void onVendorConfirmChoices() {
                callback.onConsentChanged();
            }

            @Override
            public void onVendorListVendorConsentChanged(String vendorId, int consentStatus) {

            }

            @Override
            public void onVendorListVendorLegitimateInterestChanged(String vendorId, int legitimateInterestStatus) {

            }

            @Override
            public void onShowBanner(OTUIDisplayReason otuiDisplayReason) {

            }
        });
    }

    @Override
    public Status getStatus() {
        return _status;
    }

    /**
     * The field is updated before the callback runs, so a listener that queries getStatus or
     * getIsInitialized sees the new value; with no callback yet, the change is only stored.
     */
    private void setStatus(Status value) {
        _status = value;
        if(callback != null) {
            callback.onStatusChanged(value);
        }
    }

    @Override
    public Boolean getIsInitialized() {
        return getStatus() == Status.INITIALISE_SUCCESSFUL;
    }

    @Override
    public Boolean getShouldShowConsentPrompt() {
        return this.sdk.shouldShowBanner();
    }

    @Override
    public void initialize(CookieConsentPluginConfig pluginConfig) {
        this.pluginConfig = pluginConfig;
        setupSdkLogging(pluginConfig.getLoggingEnabled());
        initializeSdk(pluginConfig.getAppIdentifier(), pluginConfig.getConfigurationVersion(),
                pluginConfig.getStorageLocation(), pluginConfig.getLanguageCode(), pluginConfig.getCountryCode());
    }

    @Override
    public void initialize(CookieConsentPluginConfig pluginConfig, CookieConsentServiceCallback callback) {
        initialize(pluginConfig);
        // Stored only after initialize(pluginConfig) returns, so status changes made during that
        // call, such as INITIALISING on a first start, are not reported to this callback.
        this.callback = callback;
    }

    @Override
    public void showConsentPrompt() {
        // Show the banner UI on the main thread.
        new Handler(plugin.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.showBannerUI(plugin.getActivity());
            }
        });
    }

    @Override
    public JSObject getConsentPromptConfiguration() {
        // Description and alert notice are trimmed and joined with a blank line, skipping empty
        // parts: "A" and "" give "A", "A" and "B" give "A\n\nB", and two empty parts give "".
        var additionalDescription = getBannerDataField(BannerKey.DESCRIPTION).trim();
        var description = new ArrayList<String>();
        if(!additionalDescription.isEmpty())
            description.add(additionalDescription);

        var alertNoticeDescription = getBannerDataField(BannerKey.ALERT_NOTICE).trim();
        if(!alertNoticeDescription.isEmpty())
            description.add(alertNoticeDescription);

        var result = new JSObject();
        // The other fields come straight from getBannerDataField, so an SDK value arrives trimmed
        // but a fallback is passed as configured.
        result.put("title", getBannerDataField(BannerKey.TITLE));
        result.put("content", String.join("\n\n", description));
        result.put("dpdTitle", getBannerDataField(BannerKey.DPD_TITLE));
        result.put("dpdContent", getBannerDataField(BannerKey.DPD_DESCRIPTION));
        result.put("acceptAllButtonTitle", getBannerDataField(BannerKey.ACCEPT_ALL_BUTTON));
        result.put("rejectAllButtonTitle", getBannerDataField(BannerKey.REJECT_ALL_BUTTON));
        result.put("preferencesButtonTitle", getBannerDataField(BannerKey.PREFERENCES_BUTTON));
        return result;
    }


    /**
     * The fallback comes from the plugin config and is used when the key is missing or the value
     * is empty; a key without a fallback gives "". If the SDK has no banner data, the result is "",
     * not the fallback.
     */
    private String getBannerDataField(String fieldKey) {
        var bannerData = this.sdk.getBannerData();
        String fallbackValue = pluginConfig.getConsentPromptFallback().getOrDefault(fieldKey, "");

        if (bannerData == null)
            return "";

        String result;
        try {
            // A missing key throws JSONException and switches to the fallback; a value present in
            // the SDK data is trimmed, a fallback is not.
            result = bannerData.getString(fieldKey).trim();
        } catch (JSONException ignore) {
            result = fallbackValue;
        }

        // The value may be a JSON array of lines; if so, join them.
        try {
            // A value such as ["Line one","Line two"] becomes "Line one\nLine two"; plain text
            // fails to parse and is kept as is. The fallback goes through the same step.
            var fields = new ArrayList<String>();
            var alternativeResult = new JSONArray(result);
            for (int i = 0; i < alternativeResult.length(); i++) {
                fields.add(alternativeResult.getString(i));
            }
            result = String.join("\n", fields);
        } catch (JSONException ignore) {
        }

        // An empty array or an empty trimmed value falls back, e.g. "   " from the SDK returns the
        // configured fallback.
        return result.length() == 0 ? fallbackValue : result;
    }

    @Override
    public void openConsentSettingsScreen() {
        // Posted like showConsentPrompt, so the plugin call resolves before the preference center
        // is shown.
        new Handler(plugin.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.showPreferenceCenterUI(plugin.getActivity());
            }
        });
    }

    @Override
    public void acceptAllCookies() {
        // Saves consent through the SDK with this interaction string and notifies the callback
        // directly; the null check covers calls made before a callback was set.
        this.sdk.saveConsent("Banner - Allow All");
        if (this.callback != null) {
            this.callback.onConsentChanged();
        }
    }

    @Override
    public void rejectAllCookies() {
        this.sdk.saveConsent("Banner - Reject All");
        if (this.callback != null) {
            this.callback.onConsentChanged();
        }
    }

    @Override
    public boolean hasConsentFor(String categoryId) {
        // Only an SDK status of exactly 1 counts as consent; every other value gives false.
        return this.sdk.getConsentStatusForGroupId(categoryId) == 1;

    }

    @Override
    public List<JSONObject> getCookieGroupData() {
        try {
            // Keeps only groups whose Type equals "cookie" in any letter case. A missing Groups
            // array, group object or Type field throws and returns null for the whole list, not a
            // partial one.
            var domainData = this.sdk.getDomainGroupData();
            var groups = domainData.getJSONArray("Groups");
            var res = new ArrayList<JSONObject>();
            for (int i = 0; i < groups.length(); i++) {
                var jsonGroup = groups.getJSONObject(i);
                if (jsonGroup.getString("Type").equalsIgnoreCase("cookie")) {
                    res.add(jsonGroup);
                }
            }
            return res;
        } catch (JSONException ignore) {
            return null;
        }
    }

    private void setupSdkLogging(Boolean enabled) {
        if(enabled) {
            OTPublishersHeadlessSDK.enableOTSDKLog(Log.VERBOSE);
        } else {
            OTPublishersHeadlessSDK.enableOTSDKLog(Log.ERROR);
        }
    }

    private void initializeSdk(String applicationIdentifier, String configurationVersion, String storageLocation, String languageCode, String countryCode) {
        // Only a start already in progress is skipped; after success or failure a new call starts
        // the SDK again.
        var status = getStatus();

        if(status == Status.INITIALISING)
            return;

        // Status is set before startSDK so a second initialize during startup returns at the guard
        // above.
        setStatus(Status.INITIALISING);
        // Country code and configuration version go in the SDK params; storage location, app
        // identifier and language are passed to startSDK directly.
        var params = OTSdkParams.SdkParamsBuilder.newInstance().setOTCountryCode(countryCode).setAPIVersion(configurationVersion).build();
        sdk.startSDK(storageLocation, applicationIdentifier, languageCode, params, new OTCallback() {
            @Override
            public void onSuccess(OTResponse response) {
                setStatus(Status.INITIALISE_SUCCESSFUL);
            }

            @Override
            public void onFailure(OTResponse response) {
                Log.e("OneTrustcookieConsent", "Initialization failed! Response: " + response);
                setStatus(Status.INITIALISE_FAILED);
            }
        });
    }


    /**
     * Each key is looked up both in the SDK banner data and in the config's fallback map, so both
     * must use the same strings.
     */
    private static class BannerKey {
        static String TITLE = "BannerTitle";
        static String DESCRIPTION = "BannerAdditionalDescription";
        static String ALERT_NOTICE = "AlertNoticeText";
        static String DPD_TITLE = "BannerDPDTitle";
        static String DPD_DESCRIPTION = "BannerDPDDescription";
        static String ACCEPT_ALL_BUTTON = "AlertAllowCookiesText";
        static String REJECT_ALL_BUTTON = "BannerRejectAllButtonText";
        static String PREFERENCES_BUTTON = "AlertMoreInfoText";
    }
}

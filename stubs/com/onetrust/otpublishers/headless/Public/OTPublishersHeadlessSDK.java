// Stand-in for the consent SDK, which no registry serves here; see README. It reads the app's
// consent document, keeps the choices on the device and shows two plain dialogs.
package com.onetrust.otpublishers.headless.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    private static final String TAG = "OTPublishersHeadlessSDK";
    private static int logLevel = Log.ERROR;

    private final SharedPreferences consent;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OTEventListener listener;
    private volatile JSONObject document;

    public OTPublishersHeadlessSDK(Context context) {
        consent = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /** Logs at the given level and above only. */
    public static void enableOTSDKLog(int level) {
        logLevel = level;
    }

    private static void log(int level, String message) {
        if (level >= logLevel) {
            Log.println(level, TAG, message);
        }
    }

    public void addEventListener(OTEventListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the document "storageLocation/appId/apiVersion/languageCode.json" off the main thread,
     * then calls back on the main thread: onSuccess, or onFailure on any read or parse error.
     */
    public void startSDK(String storageLocation, String appId, String languageCode, OTSdkParams params, OTCallback callback) {
        // Builds a plain file URL from the arguments and reads this one JSON document; the real
        // SDK fetches its data through its own service requests and keeps it cached.
        String url = storageLocation + "/" + appId + "/" + params.getAPIVersion() + "/" + languageCode + ".json";
        log(Log.DEBUG, "Reading " + url + " for country " + params.getOTCountryCode());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                JSONObject read = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                read.getJSONObject("domainData").getJSONArray("Groups");
                read.getJSONObject("bannerData");
                mainHandler.post(() -> {
                    document = read;
                    callback.onSuccess(new OTResponse("OT_SUCCESS", "Read " + url));
                });
            } catch (Exception e) {
                log(Log.ERROR, "Cannot read " + url + ": " + e);
                mainHandler.post(() -> callback.onFailure(new OTResponse("OT_ERROR", e.toString())));
            }
        }).start();
    }

    /** The document's domainData; an empty object before a successful start. */
    public JSONObject getDomainGroupData() {
        return document == null ? new JSONObject() : document.optJSONObject("domainData");
    }

    /** The document's bannerData; null before a successful start. */
    public JSONObject getBannerData() {
        return document == null ? null : document.optJSONObject("bannerData");
    }

    /** 1 for consent, 0 for none, -1 when unknown. */
    public int getConsentStatusForGroupId(String groupId) {
        return consent.getInt(groupId, -1);
    }

    public boolean shouldShowBanner() {
        // The banner is due here only while no choice at all is stored on the device, whereas the
        // real SDK also weighs its consent settings, such as a request to ask again.
        return document != null && consent.getAll().isEmpty();
    }

    /** "Banner - Allow All" gives every group consent, "Banner - Reject All" takes it from each. */
    public void saveConsent(String interactionType) {
        // Only the two banner interactions change stored consent; any other interaction type just
        // logs a warning, where the real SDK records it too.
        switch (interactionType) {
            case "Banner - Allow All" -> saveAll(1);
            case "Banner - Reject All" -> saveAll(0);
            default -> log(Log.WARN, "Unknown interaction " + interactionType);
        }
    }

    private JSONArray groups() {
        return getDomainGroupData().optJSONArray("Groups");
    }

    private void saveAll(int status) {
        JSONArray groups = groups();
        int[] statuses = new int[groups == null ? 0 : groups.length()];
        Arrays.fill(statuses, status);
        save(groups, statuses);
    }

    private void save(JSONArray groups, int[] statuses) {
        SharedPreferences.Editor editor = consent.edit();
        for (int i = 0; i < statuses.length; i++) {
            editor.putInt(groups.optJSONObject(i).optString("OptanonGroupId"), statuses[i]);
        }
        editor.apply();
        log(Log.INFO, "Consent saved");
    }

    /** A dialog with the banner's title and text, and buttons to accept or reject all. */
    public void showBannerUI(Activity activity) {
        JSONObject banner = getBannerData();
        if (banner == null) {
            log(Log.ERROR, "Banner not shown: the SDK has not started");
            return;
        }
        // A plain system dialog stands in for the real SDK's own styled banner screen.
        new AlertDialog.Builder(activity)
                .setTitle(banner.optString("BannerTitle"))
                .setMessage(banner.optString("AlertNoticeText"))
                .setPositiveButton(banner.optString("AlertAllowCookiesText", "Accept all"), (dialog, which) -> {
                    saveConsent("Banner - Allow All");
                    listener.onBannerClickedAcceptAll();
                })
                .setNegativeButton(banner.optString("BannerRejectAllButtonText", "Reject all"), (dialog, which) -> {
                    saveConsent("Banner - Reject All");
                    listener.onBannerClickedRejectAll();
                })
                .show();
        listener.onShowBanner(new OTUIDisplayReason());
    }

    /** A dialog listing the cookie groups to tick, and a button that saves the ticks. */
    public void showPreferenceCenterUI(Activity activity) {
        JSONArray groups = groups();
        if (groups == null) {
            log(Log.ERROR, "Preference centre not shown: the SDK has not started");
            return;
        }
        String[] names = new String[groups.length()];
        boolean[] ticked = new boolean[names.length];
        int[] statuses = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            JSONObject group = groups.optJSONObject(i);
            names[i] = group.optString("GroupName", group.optString("OptanonGroupId"));
            ticked[i] = getConsentStatusForGroupId(group.optString("OptanonGroupId")) == 1;
            statuses[i] = ticked[i] ? 1 : 0;
        }
        new AlertDialog.Builder(activity)
                .setTitle(getBannerData().optString("AlertMoreInfoText", "Cookie settings"))
                .setMultiChoiceItems(names, ticked, (dialog, which, isChecked) -> statuses[which] = isChecked ? 1 : 0)
                .setPositiveButton("Confirm my choices", (dialog, which) -> {
                    save(groups, statuses);
                    listener.onPreferenceCenterConfirmChoices();
                })
                .show();
        listener.onShowPreferenceCenter(new OTUIDisplayReason());
    }
}

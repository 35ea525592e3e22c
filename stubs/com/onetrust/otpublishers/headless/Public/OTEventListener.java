// Stand-in for the consent SDK's UI event listener, which no registry serves here; see README.
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;

public interface OTEventListener {
    void allSDKViewsDismissed(String s);

    void onHideBanner();

    void onBannerClickedAcceptAll();

    void onBannerClickedRejectAll();

    void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason);

    void onHidePreferenceCenter();

    void onPreferenceCenterAcceptAll();

    void onPreferenceCenterRejectAll();

    void onPreferenceCenterConfirmChoices();

    void onPreferenceCenterPurposeConsentChanged(String purposeId, int consentStatus);

    void onPreferenceCenterPurposeLegitimateInterestChanged(String purposeId, int legitimateInterestStatus);

    void onShowVendorList();

    void onHideVendorList();

    void onVendorConfirmChoices();

    void onVendorListVendorConsentChanged(String vendorId, int consentStatus);

    void onVendorListVendorLegitimateInterestChanged(String vendorId, int legitimateInterestStatus);

    void onShowBanner(OTUIDisplayReason otuiDisplayReason);
}

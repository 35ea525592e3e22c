// Stand-in for the consent SDK's start parameters, which no registry serves here; see README.
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
    private final String countryCode;
    private final String apiVersion;

    private OTSdkParams(SdkParamsBuilder builder) {
        countryCode = builder.countryCode;
        apiVersion = builder.apiVersion;
    }

    public String getOTCountryCode() {
        return countryCode;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    /**
     * Keeps only the country code and API version; the real builder also takes a region code and
     * profile settings.
     */
    public static class SdkParamsBuilder {
        private String countryCode;
        private String apiVersion;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setOTCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public SdkParamsBuilder setAPIVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(this);
        }
    }
}

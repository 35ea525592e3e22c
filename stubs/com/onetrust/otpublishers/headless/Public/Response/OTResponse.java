// Stand-in for the consent SDK's start response, which no registry serves here; see README.
package com.onetrust.otpublishers.headless.Public.Response;

public class OTResponse {
    private final String type;
    private final String message;

    public OTResponse(String type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }
}

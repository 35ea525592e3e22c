// Stand-in for the consent SDK's reason for showing a screen, which no registry serves here; see README.
package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason;

public class OTUIDisplayReason {
}

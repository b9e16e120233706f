/* Stand-in for the Consent SDK (com.google.ads.consent): ConsentStatus; not the real SDK. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}

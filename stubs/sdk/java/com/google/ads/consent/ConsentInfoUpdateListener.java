/* Stand-in for the Consent SDK (com.google.ads.consent): ConsentInfoUpdateListener; not the real
   SDK. */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}

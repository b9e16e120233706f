/* Stand-in for the Consent SDK (com.google.ads.consent): ConsentFormListener, the consent form's
   callbacks (all empty by default); not the real SDK. */
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String reason) {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}

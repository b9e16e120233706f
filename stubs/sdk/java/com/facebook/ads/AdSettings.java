/* Stand-in for the Audience Network SDK (com.facebook.ads): AdSettings. The stand-in serves no real
   ads, so test devices and the error mode change nothing; not the real SDK. */
package com.facebook.ads;

public class AdSettings {

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE,
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}

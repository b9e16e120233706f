/* Stand-in for the Audience Network SDK (com.facebook.ads): AdError. The stand-in's loads do not
   fail, so none is made here; not the real SDK. */
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

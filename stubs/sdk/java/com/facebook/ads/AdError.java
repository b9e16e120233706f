/* Stand-in for the Audience Network SDK (com.facebook.ads): AdError, what a failed load reports;
   not the real SDK. */
package com.facebook.ads;

public class AdError {

    /** The code of a load that failed for want of a network. */
    public static final int NETWORK_ERROR_CODE = 1000;

    private final String errorMessage;

    /**
     * Drops errorCode; the real AdError returns it from getErrorCode.
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

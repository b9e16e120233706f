/* Stand-in for the AdMob SDK (com.google.android.gms.ads.initialization):
   OnInitializationCompleteListener; not the real SDK. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}

/* Stand-in for the AdMob SDK (com.google.android.gms.ads.initialization): InitializationStatus,
   the value MobileAds.initialize reports; not the real SDK. */
package com.google.android.gms.ads.initialization;

/**
 * No methods here; the SDK's interface has getAdapterStatusMap.
 */
public interface InitializationStatus {
}

/* Stand-in for the AdMob SDK (com.google.android.gms.ads): LoadAdError. The stand-in's loads do
   not fail, so none is ever made; not the real SDK. */
package com.google.android.gms.ads;

/**
 * Empty here; the SDK's LoadAdError carries a code, message and domain.
 */
public final class LoadAdError {
}

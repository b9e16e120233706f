/* Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter): only
   the class, which requests name as the receiver of their extras; not the real SDK. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

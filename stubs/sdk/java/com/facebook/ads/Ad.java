/* Stand-in for the Audience Network SDK (com.facebook.ads): Ad, the type of every ad object that
   callbacks name; not the real SDK. */
package com.facebook.ads;

public interface Ad {
}

/*
 * Stand-in for Google Play services ads (not served here; an ad service is not rebuilt).
 * Only the banner size this app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}

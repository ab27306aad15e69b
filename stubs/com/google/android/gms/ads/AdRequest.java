/*
 * Stand-in for Google Play services ads (not served here; an ad service is not rebuilt).
 * An empty request, built the way this app builds it.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

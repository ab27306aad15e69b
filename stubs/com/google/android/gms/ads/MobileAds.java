/*
 * Stand-in for Google Play services ads (not served here; an ad service is not rebuilt).
 * Only the members this app calls; it loads and shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}

/*
 * Stand-in for Google Play services maps (not served here; a map renderer is not rebuilt).
 * A marker's icon: it holds the bitmap it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

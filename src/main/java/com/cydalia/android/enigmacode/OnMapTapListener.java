/*
 * Callback that receives the map point the user tapped.
 */
package com.cydalia.android.enigmacode;

import com.mapbar.android.maps.GeoPoint;

public interface OnMapTapListener {
    public void onTap(GeoPoint p);
}

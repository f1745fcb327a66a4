package com.google.android.apps.analytics.easytracking;

import com.mapbar.android.maps.MapActivity;

/**
 * Stand-in for Google Analytics EasyTracker's TrackedMapActivity, an analytics service: a plain
 * MapActivity that tracks nothing.
 */
public class TrackedMapActivity extends MapActivity {
}

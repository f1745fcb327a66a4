package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

/**
 * Stand-in for Google Analytics EasyTracker's TrackedActivity, an analytics service: a plain
 * Activity that tracks nothing.
 */
public class TrackedActivity extends Activity {
}

/*
 * Base activity that, on creation, makes sure the application's one-time global setup has run and
 * then drops the window's background drawable.
 */
package com.cydalia;

import android.os.Bundle;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

public class WccActivity extends TrackedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ((WccApplication) getApplication()).globalInit();

        getWindow().setBackgroundDrawable(null);
	}
}

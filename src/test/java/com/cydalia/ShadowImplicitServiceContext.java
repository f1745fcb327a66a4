/*
 * Replaces the context's check on service intents: the check runs only when the running
 * application targets Lollipop (API 21) or later, and below that any implicit intent passes
 * unchecked.
 */
package com.cydalia;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;
import android.os.Build;

/**
 * The host's rule for implicit service intents: Android refuses them only from apps that target
 * SDK 21 or later, and this app targets 19 (shared/PLAN.md), while Robolectric refuses them always.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowImplicitServiceContext extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}

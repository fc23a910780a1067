package com.client.sdk.android.ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;

/**
 * Stands in for the system's part of up navigation (Activity.navigateUpTo), which Robolectric
 * leaves to an activity manager that does nothing: the parent named by the up intent is started
 * with it, as for a parent of the standard launch mode, and the activity finishes.
 */
@Implements(Activity.class)
public class ShadowUpNavigation extends ShadowActivity {

	/**
	 * For the tests' instrumentedPackages, next to this shadow: it gives them a sandbox of their own.
	 * In a sandbox where activities were already made under the default shadows, Robolectric goes
	 * on giving those activities' classes (and their subclasses) a plain ShadowActivity.
	 */
	static final String OWN_SANDBOX = "com.client.sdk.android.ui";

	@RealObject
	private Activity activity;

	@Implementation
	protected boolean navigateUpTo(Intent upIntent) {
		activity.startActivity(upIntent);
		activity.finish();
		return true;
	}
}

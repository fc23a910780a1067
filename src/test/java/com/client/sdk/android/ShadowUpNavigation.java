/*
 * Overrides one Activity method for every test that runs on Robolectric. It turns up navigation
 * into starting the parent from the up intent and then finishing the current activity, so tests
 * can follow up navigation through the shadow's record of started activities.
 */
package com.client.sdk.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;

/**
 * Stands in for the system's part of up navigation (Activity.navigateUpTo), which Robolectric
 * leaves to an activity manager that does nothing: the parent named by the up intent is started
 * with it, as for a parent of the standard launch mode, and the activity finishes. Installed for
 * every test (robolectric.properties): a shadow of Activity given to some test classes only
 * clashes with the shadows the shared sandbox keeps for the activities other classes built.
 */
@Implements(Activity.class)
public class ShadowUpNavigation extends ShadowActivity {

	/**
	 * Robolectric injects the activity this shadow belongs to, so the calls below act on the real
	 * instance.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean navigateUpTo(Intent upIntent) {
		// Starting comes before finishing, so the parent's intent is already recorded when the
		// activity is finished.
		activity.startActivity(upIntent);
		activity.finish();
		// Returning true reports the up navigation as done, as the platform method does on
		// success.
		return true;
	}
}

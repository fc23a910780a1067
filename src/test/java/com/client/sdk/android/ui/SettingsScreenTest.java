package com.client.sdk.android.ui;

import static com.client.sdk.android.ui.SettingsScreens.row;
import static com.client.sdk.android.ui.SettingsScreens.sections;
import static com.client.sdk.android.ui.SettingsScreens.tapAction;
import static com.client.sdk.android.ui.SettingsScreens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.client.sdk.android.AppTestSupport;
import com.client.sdk.android.ui.settings.SettingsActivity;

/**
 * SettingsActivity as DonkyActivity opens it: its sections, and up to the tab it came from.
 * instrumentedPackages gives the class a sandbox of its own: where activities were already made
 * under the default shadows, Robolectric goes on making theirs, not UpNavigation.
 */
@Config(shadows = SettingsScreenTest.UpNavigation.class, instrumentedPackages = "com.client.sdk.android.ui.settings")
public class SettingsScreenTest extends AppTestSupport {

	/**
	 * The system's part of up navigation (Activity.navigateUpTo), which Robolectric leaves to an
	 * activity manager that does nothing: the parent is started with the up intent, and the
	 * activity finishes.
	 */
	@Implements(Activity.class)
	public static class UpNavigation extends ShadowActivity {

		@RealObject
		private Activity activity;

		@Implementation
		protected boolean navigateUpTo(Intent upIntent) {
			activity.startActivity(upIntent);
			activity.finish();
			return true;
		}
	}

	@Test
	public void upReturnsToTheTabTheSettingsWereOpenedFrom() throws Exception {
		registerUser("ann", "Ann");
		DonkyActivity main = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		main.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		tapAction(main, R.id.dk_action_settings);
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).getNextStartedActivity();

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
		idle();
		ListView sections = sections(settings);
		assertEquals(appString("dk_settings_profile_title"), title(row(sections, 0)));
		assertEquals(appString("TagTitle"), title(row(sections, 1)));
		assertEquals(appString("dk_settings_notifications_title"), title(row(sections, 2)));
		assertEquals(appString("sdkVersionInfo"), ((TextView) row(sections, 3).findViewById(R.id.version)).getText().toString());

		shadowOf(settings).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(settings.isFinishing());
		Intent up = shadowOf(settings).getNextStartedActivity();
		assertEquals(DonkyActivity.class.getName(), up.getComponent().getClassName());
		DonkyActivity back = Robolectric.buildActivity(DonkyActivity.class, up).setup().get();
		idle();
		assertEquals(2, back.getSupportActionBar().getSelectedNavigationIndex());
	}
}

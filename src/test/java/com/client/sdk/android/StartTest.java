/*
 * Checks that the application in the manifest starts the SDK. Callbacks asked for through both
 * getInstance methods deliver the same client and UI singletons once they are initialised, and the
 * SDK starts in the unregistered state. After a registration, the manifest's launch intent
 * resolves to the launcher activity, which builds its three tabs.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.GetDonky;
import com.client.sdk.android.ui.DonkyActivity;
import com.client.sdk.android.ui.DonkyApplication;
import com.client.sdk.android.ui.DonkyUI;
import com.client.sdk.android.ui.GetDonkyUI;

/** The manifest's Application starts the SDK; callers get it once initialised; DonkyActivity is the launcher. */
public class StartTest extends AppTestSupport {

	@Test
	public void theApplicationStartsTheSdkAndDonkyActivityOpens() {
		assertTrue(app instanceof DonkyApplication);
		// Filled by both callbacks; the test waits until both have delivered.
		final List<Object> delivered = new ArrayList<>();
		DonkyClient.getInstance(new GetDonky() {
			@Override
			public void onInitialised(DonkyClient donkyClient) {
				delivered.add(donkyClient);
			}
		});
		DonkyUI.getInstance(new GetDonkyUI() {
			@Override
			protected void onInitialised(DonkyUI donkyUI) {
				delivered.add(donkyUI);
			}
		});
		// The callbacks may come asynchronously, so both are awaited before their contents are
		// checked.
		await("both callbacks", () -> delivered.size() == 2);
		assertTrue(delivered.contains(client));
		// The UI callback delivered the same instance that the no-argument getInstance returns.
		assertTrue(delivered.contains(DonkyUI.getInstance()));
		assertEquals(DonkyClient.State.NotRegistered, DonkyClient.getState());

		registerUser("bob", "Bob");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DonkyActivity.class.getName(), launch.getComponent().getClassName());
		DonkyActivity activity = Robolectric.buildActivity(DonkyActivity.class, launch).setup().get();
		// Running the main looper lets the activity finish the setup it posted before the tabs are
		// counted.
		idle();
		// the messages, chat and contacts tabs
		assertEquals(3, activity.getSupportActionBar().getTabCount());
	}
}

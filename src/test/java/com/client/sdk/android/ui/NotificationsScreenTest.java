/*
 * Tests the notifications section of the settings screen, opened through the intent that DonkyUI
 * hands the app. Sound, vibration and light are checked on the next real system notification,
 * which a chat message from Bob raises and which is read back from the NotificationManager shadow.
 * Push is checked by whether the server still holds a registration id for this device. Each test
 * changes settings by tapping rows in the secondary content area and re-reads that area by id
 * after each step, because tapping replaces its list.
 */
package com.client.sdk.android.ui;

import static com.client.sdk.android.ui.SettingsScreens.checkBox;
import static com.client.sdk.android.ui.SettingsScreens.description;
import static com.client.sdk.android.ui.SettingsScreens.row;
import static com.client.sdk.android.ui.SettingsScreens.section;
import static com.client.sdk.android.ui.SettingsScreens.sections;
import static com.client.sdk.android.ui.SettingsScreens.tapRow;
import static com.client.sdk.android.ui.SettingsScreens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.client.sdk.android.AppTestSupport;
import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.ui.settings.SettingsActivity;

/** The notifications section of the settings (NotificationsFragment, NotificationSoundsFragment): sound, vibration, light, push. */
public class NotificationsScreenTest extends AppTestSupport {

	/** Rows of the notifications section, and of the sounds list (after its description header). */
	private static final int SOUND = 0, VIBRATION = 1, LIGHT = 2, PUSH = 3;
	/**
	 * Index 0 of the sounds list is not a choice. The test taps index 2 to silence notifications
	 * and index 1 to restore the default ringtone.
	 */
	private static final int DEFAULT_RINGTONE = 1, NO_SOUND = 2;

	/** The settings as the app opens them, on the notifications section (third in the list). */
	private ActivityController<SettingsActivity> openNotifications() {
		// Opens settings the way the app does, then taps the third section. The title check
		// confirms that later row indexes refer to the notifications section.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
				DonkyUI.getInstance().getIntentForSettings(app)).setup();
		idle();
		tapRow(sections(controller.get()), 2);
		assertEquals(appString("dk_settings_notifications_title"), controller.get().getSupportActionBar().getTitle());
		return controller;
	}

	private ConfigurationController configuration() {
		return client.getConfigurationController();
	}

	private String pushRegistrationId() {
		// Reads the server's record of this device by the client's device id. The
		// "GCMRegistrationId" value is null while the device has no push registration.
		return server.device(client.getDeviceDetails().getDeviceId()).get("GCMRegistrationId");
	}

	/** The system notification a chat message from Bob raises. */
	private Notification notificationOfAMessage(String me) throws Exception {
		// Bob must exist on the server before this is called. Both calls in the sound test expect
		// exactly one notification in the manager.
		server.sendMessage("bob", me, "Hello");
		assertTrue(exchange());
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	/**
	 * Before: default notification sound, a vibration pattern and the lights flag. Vibration and
	 * light are toggled off with their check boxes and the sound is set to off. The next
	 * notification then has no sound, no vibration and no lights. Finally the default ringtone is
	 * chosen again.
	 */
	@Test
	public void soundVibrationAndLightAreTurnedOffForTheNextNotification() throws Exception {
		String me = registerUser("ann", "Ann");
		server.createUser("bob", "Bob", null, null);
		Notification before = notificationOfAMessage(me);
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, before.sound);
		assertNotNull(before.vibrate);
		assertTrue((before.flags & Notification.FLAG_SHOW_LIGHTS) != 0);

		SettingsActivity settings = openNotifications().get();
		ListView notifications = section(settings, R.id.dk_content_secondary);
		assertEquals(appString("dk_settings_notifications_default_ringtone"), description(row(notifications, SOUND)));
		tapRow(notifications, VIBRATION);
		tapRow(notifications, LIGHT);
		assertFalse(checkBox(row(notifications, VIBRATION)).isChecked());
		assertFalse(checkBox(row(notifications, LIGHT)).isChecked());
		tapRow(notifications, SOUND);
		// Tapping Sound replaces the secondary content with the sounds list, so it is fetched
		// again under the same id.
		ListView sounds = section(settings, R.id.dk_content_secondary);
		assertEquals(appString("dk_settings_notifications_off"), ((TextView) row(sounds, NO_SOUND).findViewById(R.id.dk_settings_notifications_sounds_title)).getText().toString());
		row(sounds, NO_SOUND).findViewById(R.id.dk_settings_notifications_sounds_title).performClick();
		idle();

		Notification after = notificationOfAMessage(me);
		assertNull(after.sound);
		assertNull(after.vibrate);
		assertEquals(0, after.flags & Notification.FLAG_SHOW_LIGHTS);

		// the section shows the sound off; the default ringtone is chosen again
		tapRow(sections(settings), 2);
		notifications = section(settings, R.id.dk_content_secondary);
		assertEquals(appString("dk_settings_notifications_off"), description(row(notifications, SOUND)));
		tapRow(notifications, SOUND);
		row(section(settings, R.id.dk_content_secondary), DEFAULT_RINGTONE).findViewById(R.id.dk_settings_notifications_sounds_title).performClick();
		idle();
		// Choosing the default ringtone stores the system default notification Uri in the
		// configuration.
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, configuration().getNotificationRingtoneUri());
		assertEquals("", configuration().getNotificationRingtoneName());
	}

	/**
	 * Starts from an existing push registration. Unchecking push shows the no-push warning in the
	 * row. After the activity is destroyed, the setting reads false and the server loses the
	 * registration. Checking push again restores both.
	 */
	@Test
	public void pushIsTurnedOffAndOn() throws Exception {
		registerUser("ann", "Ann");
		await("the push registration", () -> pushRegistrationId() != null);

		ActivityController<SettingsActivity> controller = openNotifications();
		ListView notifications = section(controller.get(), R.id.dk_content_secondary);
		assertEquals(appString("dk_settings_allow_push_notifications_title"), title(row(notifications, PUSH)));
		checkBox(row(notifications, PUSH)).performClick();
		idle();
		assertEquals(configuration().getNoPushMessage(),
				((TextView) row(notifications, PUSH).findViewById(R.id.dk_setting_warning)).getText().toString());
		// on to the sounds, then out of the settings: the choice holds
		tapRow(notifications, SOUND);
		// The flag is read only after the activity is destroyed, so the choice must survive both
		// leaving the section and leaving the screen.
		controller.pause().stop().destroy();
		assertFalse(configuration().isAllowPushNotifications());
		await("the push registration to go", () -> pushRegistrationId() == null);

		controller = openNotifications();
		checkBox(row(section(controller.get(), R.id.dk_content_secondary), PUSH)).performClick();
		idle();
		controller.pause().stop().destroy();
		assertTrue(configuration().isAllowPushNotifications());
		await("the push registration", () -> pushRegistrationId() != null);
	}
}

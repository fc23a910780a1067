/*
 * Checks the default notification settings, a change that turns the sound off, and a change that
 * is read back after the app restarts. The arguments to setNotificationSettings are, in order, the
 * sound URI, the sound name, vibration and the LED.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.net.Uri;
import android.provider.Settings;

import com.client.sdk.android.core.common.NotificationSettings;

/** Ringtone, vibration and LED through get/setNotificationSettings, kept across a restart. */
public class NotificationSettingsTest extends AppTestSupport {

	@Test
	public void notificationSettingsAreSavedReadBackAndSurviveARestart() throws Exception {
		NotificationSettings settings = client.getNotificationSettings();
		// By default the sound is the system default notification URI, and both vibration and the
		// LED are on.
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, settings.getSound());
		assertTrue(settings.isVibration());
		assertTrue(settings.isFlashLED());

		// no ringtone: no sound
		client.setNotificationSettings(null, "Chime", true, false);
		settings = client.getNotificationSettings();
		assertNull(settings.getSound());
		assertTrue(settings.isVibration());
		assertFalse(settings.isFlashLED());

		Uri chime = Uri.parse("content://media/internal/audio/media/7");
		client.setNotificationSettings(chime, "Chime", false, true);
		// Restarting checks that the settings were persisted, not just held in memory.
		restartApp();
		settings = client.getNotificationSettings();
		assertEquals(chime, settings.getSound());
		assertEquals("Chime", settings.getSoundName());
		assertFalse(settings.isVibration());
		assertTrue(settings.isFlashLED());
	}
}

/*
 * Follows a new-device announcement from the server through to its dismissal. The activity is set
 * up first, the announcement is delivered by an exchange, and the test checks the listener, the
 * stored record, the system notification and the single acknowledgement. Pressing OK on the dialog
 * the activity shows deletes the stored record. stored() counts the records through a cursor that
 * it always closes.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.client.sdk.android.core.newdevices.NewDevice;
import com.client.sdk.android.core.newdevices.NewDevicesCursorIterator;
import com.client.sdk.android.ui.DonkyActivity;

/** A NEWDEVICE notification is stored, shown, listed and deleted. */
public class NewDeviceTest extends AppTestSupport {

	/**
	 * The cursor is closed in finally, so a failing count does not leave it open.
	 */
	private int stored() throws Exception {
		NewDevicesCursorIterator devices = client.getNewDeviceRegistrations();
		try {
			return devices.getCount();
		} finally {
			devices.close();
		}
	}

	@Test
	public void aNewDeviceIsStoredShownAndDismissed() throws Exception {
		registerUser("ivy", "Ivy");
		// The activity exists before the announcement arrives, so it can show the dialog.
		Robolectric.buildActivity(DonkyActivity.class).setup();
		final List<NewDevice> announced = new ArrayList<>();
		client.addNewDeviceRegistartionListener(announced::add);
		server.announceNewDevice("ivy", "Tablet 7", "Android 14");

		assertTrue(exchange());
		await("the new device", () -> announced.size() == 1);
		NewDevice device = announced.get(0);
		assertEquals("Tablet 7", device.getDeviceModel());
		assertEquals("Android 14", device.getDeviceOperatingSystem());
		assertEquals(1, stored());
		assertEquals("Tablet 7", client.getNewDeviceRegistartion(device.getNotificationID()).getDeviceModel());
		// a system notification tells of it too
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Tablet 7"));
		// acknowledged, once
		assertTrue(exchange());
		assertTrue(exchange());
		assertTrue(server.pendingNotifications("ivy").isEmpty());
		assertEquals(1, server.clientNotifications("ivy").stream().filter(n -> device.getNotificationID().equals(n.id)).count());

		// the screen shows it; OK removes it
		await("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text, text.contains("Tablet 7") && text.contains("Android 14"));
		// Pressing OK removes the record; the idle call lets the deletion finish before the count
		// is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, stored());
	}
}

/*
 * Registers a user through the client against the test server and checks what each step left
 * behind. The test looks at the profile and device records at the server, the configuration value
 * copied into the client, the GCM id that arrives later, and then a working exchange. The server
 * setting is made before registering, because the configuration the client fetches during
 * registration must carry it.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.client.sdk.android.core.User;
import com.client.sdk.android.core.common.AppUserDetails;

/** DonkyClient.register → createaccountanddevice → getconfiguration → exchange. */
public class RegisterTest extends AppTestSupport {

	@Test
	public void registerCreatesTheAccountAndLogsIn() throws Exception {
		// Set before registering: the configuration fetched as part of registration carries this
		// value, so the client later reads 7.
		server.setSetting("MaxAttachments", "7");
		// A fresh client starts unregistered, with NotRegistered as its status.
		assertFalse(client.isRegistered());
		assertEquals(AppUserDetails.Status.NotRegistered, client.getAppUserDetails().getStatus());

		String internalId = registerUser("ann", "Ann");

		assertTrue(client.isRegistered());
		AppUserDetails details = client.getAppUserDetails();
		assertEquals(AppUserDetails.Status.Success, details.getStatus());
		User user = details.getUser();
		assertEquals("ann", user.getExternalId());
		assertEquals("Ann", user.getDisplayName());
		Map<String, String> profile = server.profile("ann");
		// The profile's internal id is the one that registerUser returned.
		assertEquals(internalId, profile.get("InternalUserId"));
		assertEquals("GBR", profile.get("CountryCode"));
		// the configuration reached the client
		assertEquals(7, client.getConfigurationController().getMaxAttachments());
		// the device, and then its GCM registration id, reached the server
		Map<String, String> device = server.device(client.getDeviceDetails().getDeviceId());
		assertEquals(internalId, device.get("InternalUserId"));
		assertEquals("1.0", device.get("ClientVersion"));
		// The device record arrives first and its GCM id later, so the id is waited for rather
		// than asserted at once.
		await("the device's push registration", () -> server.device(client.getDeviceDetails().getDeviceId()).get("GCMRegistrationId") != null);
		// the registered device exchanges notifications with the server
		assertTrue(exchange());
	}
}

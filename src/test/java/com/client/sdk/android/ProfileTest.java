/*
 * Tests the profile calls, with and without a listener. Each change is checked against the server
 * profile and the locally stored user. A separate Outcome registered with
 * addUpdateUserDetailsListener counts which calls notify those listeners. A second test shows that
 * refused changes reach the listeners and leave both the server and the stored user as they were.
 * The helpers read the stored user and compare it with the server's profile entry.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.client.sdk.android.core.User;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.core.common.UserDetailsUpdate;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.server.MessagingServer;

/**
 * The profile through DonkyClient (changedisplayname, updatecontactdetails, updateuserdetails,
 * updateadditionalproperties, updateexternaluserid) reaches the server and the stored user.
 */
public class ProfileTest extends AppTestSupport {

	@Test
	public void profileChangesReachTheServerAndTheStoredUser() throws Exception {
		registerUser("ann", "Ann");
		// This listener receives every user-details update, not just the call that was passed a
		// listener.
		Outcome detailsListener = new Outcome();
		client.addUpdateUserDetailsListener(detailsListener);

		Outcome outcome = new Outcome();
		client.setDisplayName("Annie", outcome);
		assertEquals("success", outcome.first("setDisplayName"));
		assertEquals("Annie", server.profile("ann").get("DisplayName"));
		assertEquals("Annie", user().getDisplayName());
		client.setDisplayName("Ann B");
		// Without a listener there is nothing to wait on, so the test polls the stored user
		// instead.
		await("the display name without a listener", () -> "Ann B".equals(user().getDisplayName()));
		assertEquals("Ann B", server.profile("ann").get("DisplayName"));

		outcome = new Outcome();
		client.updateUserDetails("USA", "ann@new.example", "+15550001", outcome);
		assertEquals("success", outcome.first("updateUserDetails(cc, email, phone, listener)"));
		assertProfile("USA", "ann@new.example", "+15550001");
		// Only the listener-taking updateUserDetails reached this listener; the two setDisplayName
		// calls added nothing.
		assertEquals(Collections.singletonList("success"), detailsListener.heard);
		client.updateUserDetails("FRA", "ann@fr.example", "+33100000000");
		await("the contact details without a listener", () -> "FRA".equals(user().getCountryCode()));
		assertProfile("FRA", "ann@fr.example", "+33100000000");
		// The update without a listener also notified it, which makes two entries.
		assertEquals(2, detailsListener.heard.size());

		outcome = new Outcome();
		// The external id changes to ann2, so the server profile is looked up under ann2 from here
		// on.
		client.updateUserDetails(new UserDetailsUpdate("ann2", "Ann Two", "two@example.com", "DEU", "+4930123456", null,
				Arrays.asList(new KeyValuePair("team", "red"))), outcome);
		assertEquals("success", outcome.first("updateUserDetails(UserDetailsUpdate)"));
		assertProfile("DEU", "two@example.com", "+4930123456");
		assertEquals("Ann Two", server.profile("ann2").get("DisplayName"));
		assertEquals("ann2", user().getExternalId());
		assertEquals("Ann Two", user().getDisplayName());
		assertEquals("red", server.additionalProperties("ann2").get("team"));
		// The full update counts as the third update of user details.
		assertEquals(3, detailsListener.heard.size());

		outcome = new Outcome();
		// team already exists, so it is overwritten; level is new.
		client.updateAdditionalProperties(Arrays.asList(new KeyValuePair("team", "blue"), new KeyValuePair("level", "3")), outcome);
		assertEquals("success", outcome.first("updateAdditionalProperties"));
		Map<String, String> properties = server.additionalProperties("ann2");
		assertEquals("blue", properties.get("team"));
		assertEquals("3", properties.get("level"));
		List<KeyValuePair> stored = user().getAdditionalProperties();
		assertEquals(2, stored.size());
		// team keeps its place at index 0, and the new key level is appended at index 1.
		assertEquals("level", stored.get(1).getKey());
		assertEquals("3", stored.get(1).getValue());

		outcome = new Outcome();
		client.updateExternalUserId("ann3", outcome);
		assertEquals("success", outcome.first("updateExternalUserId"));
		// The server profile is now found under the new id.
		assertEquals("ann3", server.profile("ann3").get("ExternalUserId"));
		assertEquals("ann3", user().getExternalId());

		// the stored user outlives the process
		restartApp();
		assertEquals("ann3", user().getExternalId());
		assertEquals("Ann Two", user().getDisplayName());
		assertProfile("DEU", "two@example.com", "+4930123456");
		assertEquals(2, user().getAdditionalProperties().size());
	}

	/** Refusals reach the caller's listener (and the update-user-details listeners), and nothing is stored. */
	@Test
	public void refusedProfileChangesReachTheListenerAndChangeNothing() throws Exception {
		registerUser("ann", "Ann");
		// Creating this user on the server makes the id bob already taken.
		server.createUser("bob", "Bob", "+447700900456", "bob@example.com");
		Outcome detailsListener = new Outcome();
		client.addUpdateUserDetailsListener(detailsListener);

		Outcome outcome = new Outcome();
		client.updateExternalUserId("bob", outcome);
		// The server rejects the change with the in-use code on ExternalUserId, and the stored id
		// stays as it was.
		assertFailure(outcome.first("updateExternalUserId to an id in use"), MessagingServer.FAILURE_IN_USE, "ExternalUserId");
		assertEquals("ann", user().getExternalId());

		outcome = new Outcome();
		client.updateUserDetails(new UserDetailsUpdate("bob", "Ann", "ann@example.com", "GBR", "+447700900123", null, null), outcome);
		assertFailure(outcome.first("updateUserDetails to an id in use"), MessagingServer.FAILURE_IN_USE, "ExternalUserId");
		// The update-user-details listener receives the same failure; it is a fresh Outcome, so
		// first returns that failure.
		assertFailure(detailsListener.first("the update-user-details listener"), MessagingServer.FAILURE_IN_USE, "ExternalUserId");
		assertEquals("ann", user().getExternalId());

		outcome = new Outcome();
		client.setDisplayName("", outcome);
		// An empty name fails with an exception, not a validation-failure list, and the name is
		// left unchanged both locally and on the server.
		assertTrue(outcome.first("an empty display name") instanceof DonkyException);
		assertEquals("Ann", user().getDisplayName());
		assertEquals("Ann", server.profile("ann").get("DisplayName"));
	}

	private User user() {
		return client.getAppUserDetails().getUser();
	}

	private void assertProfile(String countryCode, String email, String phone) {
		// The profile is looked up by the internal id rather than the external one, because the
		// tests change the external id.
		Map<String, String> profile = server.profile(user().getInternalId());
		assertEquals(countryCode, profile.get("CountryCode"));
		assertEquals(email, profile.get("EmailAddress"));
		assertEquals(phone, profile.get("PhoneNumber"));
		assertEquals(countryCode, user().getCountryCode());
		assertEquals(email, user().getEmail());
		assertEquals(phone, user().getMobilePhone());
	}

	@SuppressWarnings("unchecked")
	static void assertFailure(Object outcome, int code, String property) {
		assertTrue("validation failures expected: " + outcome, outcome instanceof List);
		ValidationFailure failure = ((List<ValidationFailure>) outcome).get(0);
		assertEquals(code, failure.getFailureCode());
		assertEquals(property, failure.getProperty());
	}
}

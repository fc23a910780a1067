/*
 * Tests the three ways an error surfaces. A call made before registration fails to its own
 * listener and to the listeners added with registerForErrors. A token the server refuses shows up
 * as a 401 error. A registration refused for its app key reaches the registration listeners. A
 * further test has the server ask for the debug log and checks that it is uploaded after the next
 * exchange. Each test fills a thread-safe list from its callbacks and waits on that list until it
 * holds the expected outcome.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.registration.RegistrationListener;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.server.MessagingServer;

import retrofit.RetrofitError;

/** Errors reach the listeners registered for them; the server's TRANSMITDEBUGLOG gets the debug log uploaded. */
public class ErrorsTest extends AppTestSupport {

	/**
	 * Callbacks add to this list while the test thread reads it, so a copy-on-write list is used.
	 */
	private final List<Throwable> errors = new CopyOnWriteArrayList<>();

	@Test
	public void errorsReachTheListenersRegisteredForThem() throws Exception {
		// Every error passed to the global error listeners is reduced to its exception and
		// collected here.
		client.registerForErrors((OnError error) -> errors.add(error.getException()));
		// a call before registration fails, to its listener and to the error listeners
		final List<DonkyException> failed = new CopyOnWriteArrayList<>();
		// No user is registered yet, so this update has to fail.
		client.updateAdditionalProperties(Collections.singletonList(new KeyValuePair("plan", "gold")),
				new ServiceController.DonkyServiceListener() {
					@Override
					public void success() {
					}

					@Override
					public void error(DonkyException exception) {
						failed.add(exception);
					}

					@Override
					public void serviceError(List<ValidationFailure> validationFailures) {
					}
				});
		// There is no wait before this check, so the failure reaches the listener before
		// updateAdditionalProperties returns.
		assertEquals(1, failed.size());
		// The same exception instance must also reach the error listeners, and it must be the only
		// error they heard.
		assertEquals(Collections.singletonList(failed.get(0)), errors);

		// an exchange the server refuses
		registerUser("jon", "Jon");
		assertTrue(exchange());
		server.expireToken("jon");
		// Clearing the list leaves only errors from the exchange below for the assertions.
		errors.clear();
		client.runNotificationExchange(false, null);
		await("the refused exchange's error", () -> !errors.isEmpty());
		// The error is the raw Retrofit error, so the HTTP status can be read from its response.
		assertEquals(401, ((RetrofitError) errors.get(0)).getResponse().getStatus());
	}

	@Test
	public void theServerAsksForTheDebugLog() throws Exception {
		registerUser("kim", "Kim");
		// The request is queued on the server first, so the next exchange delivers it.
		server.requestDebugLog("kim");
		assertTrue(exchange());
		await("the debug log", () -> !server.debugLogs("kim").isEmpty());
		String log = server.debugLogs("kim").get(0);
		// The log is passed as the assertion message so that it is printed if the check fails.
		assertTrue(log, log.contains("Notification exchange"));
	}

	@Test
	public void aRegistrationTheServerRefusesReachesTheRegistrationListeners() throws Exception {
		// a server that does not know this app's key
		server.stop();
		// The new server uses the default port, so the client reaches it unchanged, but it accepts
		// a different app key.
		server = new MessagingServer(MessagingServer.DEFAULT_PORT, "another-app-key").start();
		final List<List<ValidationFailure>> refused = new CopyOnWriteArrayList<>();
		client.addRegistrationListener(new RegistrationListener() {
			@Override
			public void registrationSuccess() {
			}

			@Override
			public void registrationServiceError(List<ValidationFailure> validationFailures) {
				refused.add(validationFailures);
			}

			@Override
			public void registrationError(DonkyException donkyException) {
			}
		});
		client.register("lou", "Lou", "GBR", null, null, null);
		await("the refusal", () -> !refused.isEmpty());
		// The first validation failure names the ApiKey property.
		assertEquals("ApiKey", refused.get(0).get(0).getProperty());
		assertFalse(client.isRegistered());
	}
}

/*
 * Tests when the SDK logs in. It logs in on request, from the alarm set for the token's renewal,
 * at app start, and after the token runs out on the device or is refused by the server. A refused
 * login puts the SDK into the Forbidden state, and the next login clears it. Logins are detected
 * by comparing the raw authentication token before and after and by waiting for the Ready state. A
 * shared listener records each login outcome in order, and updateProperty records each call's
 * outcome in the order it arrives.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.GetDonky;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyForbiddenException;
import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.registration.LoginListener;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.service.ServiceController;

/** Log in on request, at start and when the token is due; again after a 401; the forbidden state. */
public class LoginTest extends AppTestSupport {

	/**
	 * Holds "success", a list of validation failures, or an exception, one entry per login
	 * callback.
	 */
	private final List<Object> logins = new ArrayList<>();

	private final LoginListener loginListener = new LoginListener() {
		@Override
		public void loginSuccess() {
			logins.add("success");
		}

		@Override
		public void loginServiceError(List<ValidationFailure> validationFailures) {
			logins.add(validationFailures);
		}

		@Override
		public void loginError(DonkyException error) {
			logins.add(error);
		}
	};

	private String token() {
		return DonkyController.getInstance().getConfigurationController().getAuthenticationTokenRaw();
	}

	/** Waits for a login: the SDK holds a token other than the given one, and is ready. */
	private void awaitLoginAfter(String oldToken) {
		// A new token alone is not enough: the wait also requires the Ready state, so the login
		// has fully finished.
		await("a new token", () -> !oldToken.equals(token()) && DonkyClient.getState() == DonkyClient.State.Ready);
	}

	@Test
	public void logsInOnRequestWhenTheTokenIsDueAndAtStart() throws Exception {
		registerUser("cat", "Cat");
		client.addLoginListener(loginListener);
		// The registration's token is the baseline that the requested login has to replace.
		String registered = token();
		server.setSetting("MaxAttachments", "7");
		assertTrue(client.login());
		awaitLoginAfter(registered);
		// the login's configuration arrived: the listener heard of the login once
		await("the configuration", () -> client.getConfigurationController().getMaxAttachments() == 7);
		// Exactly one success means the requested login was reported only once.
		assertEquals(Collections.singletonList("success"), logins);

		// the login set an alarm for the next one, 3 minutes before the token (an hour) runs out
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
		// The milliseconds left until the alarm fires, converted to whole seconds.
		long inSeconds = (due.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000L;
		// One hour is 3600 s, and three minutes before it gives 3420 s; the lower bound of 3400
		// leaves room for time that passed in between.
		assertTrue("relogin in " + inSeconds + " s", inSeconds > 3400 && inSeconds <= 3420);
		String first = token();
		// Firing the alarm and idling should start exactly one service, which performs the renewal
		// login.
		alarms.fireAlarm(due);
		idle();
		assertEquals(1, runStartedServices());
		awaitLoginAfter(first);

		// the app starts again: it logs in once the SDK is initialised
		String second = token();
		restartApp();
		final List<DonkyClient> started = new ArrayList<>();
		// getInstance takes a callback that is run once initialisation ends, and the login is
		// expected after that point.
		DonkyClient.getInstance(new GetDonky() {
			@Override
			public void onInitialised(DonkyClient donkyClient) {
				started.add(donkyClient);
			}
		});
		awaitLoginAfter(second);
		// The callback receives the same instance as client, and it is called exactly once.
		assertEquals(Collections.singletonList(client), started);
	}

	/** updateAdditionalProperties, an internal call as the app makes it; returns its outcome, filled in when it ends. */
	private List<Object> updateProperty(String key, String value) throws DonkyException {
		// The list comes back empty and fills when a callback fires; callers wait on it unless the
		// failure is delivered at once.
		final List<Object> outcome = new ArrayList<>();
		client.updateAdditionalProperties(Collections.singletonList(new KeyValuePair(key, value)),
				new ServiceController.DonkyServiceListener() {
					@Override
					public void success() {
						outcome.add("success");
					}

					@Override
					public void error(DonkyException exception) {
						outcome.add(exception);
					}

					@Override
					public void serviceError(List<ValidationFailure> validationFailures) {
						outcome.add(validationFailures);
					}
				});
		return outcome;
	}

	@Test
	public void anExpiredTokenIsRenewedBeforeTheCallGoesThrough() throws Exception {
		// A 2-second lifetime lets the token expire on the device quickly, which moves the state
		// to NotLoggedIn.
		server.setTokenLifetimeSeconds(2);
		registerUser("dan", "Dan");
		client.addLoginListener(loginListener);
		// the token runs out on the device: the exchange logs in first
		await("the token to run out", () -> DonkyClient.getState() == DonkyClient.State.NotLoggedIn);
		// The normal lifetime is restored before the exchange, so the token obtained by the next
		// login lasts.
		server.setTokenLifetimeSeconds(3600);
		assertTrue(exchange());
		assertEquals("success", logins.get(0));

		// the server refuses the token (HTTP 401): the SDK logs in and sends the call again
		String expired = token();
		// The token expires only on the server, so the device still sends it and gets a 401 in
		// reply.
		server.expireToken("dan");
		List<Object> outcome = updateProperty("plan", "gold");
		await("the update", () -> !outcome.isEmpty());
		assertEquals(Collections.singletonList("success"), outcome);
		// The call succeeded on its retry, and the token it used was a new one.
		assertNotEquals(expired, token());
		assertEquals("gold", server.additionalProperties("dan").get("plan"));

		// an exchange the server refuses ends in a login too, and is sent again
		assertTrue(exchange());
		String refused = token();
		server.expireToken("dan");
		assertTrue(exchange());
		awaitLoginAfter(refused);
	}

	@Test
	public void aRefusedLoginMakesTheSdkForbiddenUntilALoginSucceeds() throws Exception {
		registerUser("eve", "Eve");
		client.addLoginListener(loginListener);
		// While the user is suspended, the login needed for the update is refused.
		server.setSuspended("eve", true);
		List<Object> refused = updateProperty("plan", "gold");
		await("the refused update", () -> !refused.isEmpty());
		assertTrue(refused.get(0) instanceof DonkyForbiddenException);
		// The login listener received a validation-failure list, not an exception.
		assertTrue(logins.get(0) instanceof List);
		assertEquals(DonkyClient.State.Forbidden, DonkyClient.getState());

		// a call in the forbidden state fails at once, and starts a login
		server.setSuspended("eve", false);
		String suspended = token();
		List<Object> failed = updateProperty("plan", "gold");
		assertTrue(failed.get(0) instanceof DonkyForbiddenException);
		// The failed call also started a login, and that login succeeds now that the suspension is
		// lifted.
		awaitLoginAfter(suspended);
		List<Object> outcome = updateProperty("plan", "gold");
		await("the update", () -> !outcome.isEmpty());
		assertEquals("gold", server.additionalProperties("eve").get("plan"));
	}
}

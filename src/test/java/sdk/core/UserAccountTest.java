/*
 * Tests the client's user account calls against the fixture server from OfferServerTestBase:
 * registration, login, profile update, and password change and restore. It also covers login and
 * tracking by device id, what the debug log prints, and how each server error maps to a
 * RespondCodes value. The register and user helpers build the requests. The tests rely on a
 * registered user being known under the device id "device-" plus their phone number, with the
 * password secret1.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import sdk.core.lang.RespondCodes;
import sdk.core.services.user.ChangeDeviceTrackingDetailsEntity;
import sdk.core.services.user.ChangePasswordDetailsEntity;
import sdk.core.services.user.EnableChangeDeviceTrackingDetailsEntity;
import sdk.core.services.user.EnableMobileDetailsEntity;
import sdk.core.services.user.IsUserRegisteredWithDeviceDetailsEntity;
import sdk.core.services.user.LoginResultEntity;
import sdk.core.services.user.RegisterResultEntity;
import sdk.core.services.user.UpdateUserResultEntity;
import sdk.core.services.user.UserDetailsEntity;
import sdk.core.utils.DebugLevel;

/** The user account calls. */
public class UserAccountTest extends OfferServerTestBase {

	@Test
	public void registerLoginUpdateAndChangeOrRestoreThePassword() {
		// The third argument is passed through as given; two distinct users are registered to show
		// that both number forms are accepted.
		RegisterResultEntity registered = register("0712345678", "ann@example.com", "27");
		assertEquals(RespondCodes.SUCCESS, registered.getCode());
		assertEquals("0712345678", registered.getUserData().getPhoneNumber());
		// an Indian mobile number may start with 7, 8 or 9
		assertEquals(RespondCodes.SUCCESS, register("9123456789", "raj@example.com", "91").getCode());

		// Logging in with secret1 succeeds, which shows that registration gave the user that
		// password.
		LoginResultEntity login = client.loginUser(user("0712345678", "secret1"));
		assertEquals(RespondCodes.SUCCESS, login.getCode());
		assertEquals(registered.getUserData().getId(), login.getUserData().getId());
		// With no name given at registration, the full name is "User " followed by the phone
		// number.
		assertEquals("User 0712345678", login.getUserData().getFullName());

		// The password is left null because an update changes only the email and full name set
		// below.
		UserDetailsEntity changes = user("0712345678", null);
		changes.setEmail("ann.new@example.com");
		changes.setFullName("Ann New");
		UpdateUserResultEntity updated = client.updateUser(changes);
		assertEquals(RespondCodes.SUCCESS, updated.getCode());
		assertEquals("Ann New", updated.getUserData().getFullName());
		// A fresh login returns the new email, so the update was stored and not only echoed back.
		assertEquals("ann.new@example.com", client.loginUser(user("0712345678", "secret1")).getUserData().getEmail());

		ChangePasswordDetailsEntity change = new ChangePasswordDetailsEntity();
		change.setPhoneNumber("0712345678");
		change.setOldPassword("secret1");
		change.setNewPassword("secret2");
		assertEquals(RespondCodes.SUCCESS, client.changePassword(change).getCode());
		// Once changed, the old password is refused with the same code as any wrong password.
		assertEquals(RespondCodes.ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND, client.loginUser(user("0712345678", "secret1")).getCode());
		assertEquals(RespondCodes.SUCCESS, client.loginUser(user("0712345678", "secret2")).getCode());

		// a restored password is sent to the phone, so the old one stops working
		assertEquals(RespondCodes.SUCCESS, client.restoreUserPassword(user("0712345678", null)).getCode());
		assertEquals(RespondCodes.ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND, client.loginUser(user("0712345678", "secret2")).getCode());
	}

	@Test
	public void theDebugLogShowsTheCallsButNoPassword() {
		// The real System.out is kept so the finally block can restore it, along with the
		// production debug level, even when an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		client.setDebugLevel(DebugLevel.DEVELOPER);
		// Autoflush pushes each printed line into the buffer straight away.
		System.setOut(new PrintStream(log, true));
		try {
			register("0712345678", "ann@example.com", "27");
			client.loginUser(user("0712345678", "secret1"));
			ChangePasswordDetailsEntity change = new ChangePasswordDetailsEntity();
			change.setPhoneNumber("0712345678");
			change.setOldPassword("secret1");
			change.setNewPassword("secret2");
			assertEquals(RespondCodes.SUCCESS, client.changePassword(change).getCode());
		} finally {
			System.setOut(out);
			client.setDebugLevel(DebugLevel.PRODUCTION);
		}
		// The log must name the login call, but neither password may appear in it: "secret"
		// matches both secret1 and secret2.
		assertTrue(log.toString().contains("/ab/svc/v1/loginUser"));
		assertFalse(log.toString().contains("secret"));
	}

	@Test
	public void deviceCalls() {
		register("0712345678", "ann@example.com", "27");
		IsUserRegisteredWithDeviceDetailsEntity device = new IsUserRegisteredWithDeviceDetailsEntity();
		device.setDeviceId("device-0712345678");
		// The registered device answers OK_NO_CONTENT, while an unknown device id gets
		// ERROR_UNKNOWN_ERROR.
		assertEquals(RespondCodes.OK_NO_CONTENT, client.isUserRegisteredWithDevice(device).getCode());
		device.setDeviceId("device-unknown");
		assertEquals(RespondCodes.ERROR_UNKNOWN_ERROR, client.isUserRegisteredWithDevice(device).getCode());

		UserDetailsEntity deviceInfo = new UserDetailsEntity();
		deviceInfo.setDeviceId("device-0712345678");
		LoginResultEntity login = client.loginUserWithDeviceInfo(deviceInfo);
		assertEquals(RespondCodes.SUCCESS, login.getCode());
		assertEquals("0712345678", login.getUserData().getPhoneNumber());
		// A request without a device id is refused as invalid user data.
		assertEquals(RespondCodes.ERROR_INVALID_USER_DATA, client.loginUserWithDeviceInfo(new UserDetailsEntity()).getCode());

		EnableMobileDetailsEntity mobile = new EnableMobileDetailsEntity();
		mobile.setApplicationName("GoAhead");
		mobile.setPhoneNumber("0712345678");
		mobile.setPassword("secret9");
		mobile.setDeviceId("device-mobile");
		// Enabling a mobile needs the right password. With secret1 it succeeds and registers the
		// new device id, which the check below confirms.
		assertEquals(RespondCodes.ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND, client.enableMobile(mobile).getCode());
		mobile.setPassword("secret1");
		assertEquals(RespondCodes.SUCCESS, client.enableMobile(mobile).getCode());
		device.setDeviceId("device-mobile");
		assertEquals(RespondCodes.OK_NO_CONTENT, client.isUserRegisteredWithDevice(device).getCode());
	}

	@Test
	public void changeDeviceTrackingMovesTheUserToTheNewDevice() {
		register("0712345678", "ann@example.com", "27");
		ChangeDeviceTrackingDetailsEntity change = new ChangeDeviceTrackingDetailsEntity();
		change.setEmail("ann@example.com");
		change.setDeviceId("device-new");
		// Tracking moves to the new device only through changeDeviceTracking followed by
		// enableChangeDeviceTracking; afterwards a login by the new device id finds the user.
		assertEquals(RespondCodes.OK_NO_CONTENT, client.changeDeviceTracking(change).getCode());
		EnableChangeDeviceTrackingDetailsEntity enable = new EnableChangeDeviceTrackingDetailsEntity();
		enable.setEmail("ann@example.com");
		assertEquals(RespondCodes.OK_NO_CONTENT, client.enableChangeDeviceTracking(enable).getCode());
		UserDetailsEntity deviceInfo = new UserDetailsEntity();
		deviceInfo.setDeviceId("device-new");
		assertEquals("0712345678", client.loginUserWithDeviceInfo(deviceInfo).getUserData().getPhoneNumber());
	}

	@Test
	public void serverErrorCodesMapToTheirRespondCodes() {
		register("0712345678", "ann@example.com", "27");
		// A duplicate phone number and a duplicate email each get their own code, whatever the
		// other fields hold.
		assertEquals(RespondCodes.ERROR_USER_UNDER_GIVEN_PHONE_NUMBER_ALREADY_REGISTERED, register("0712345678", "bob@example.com", "27").getCode());
		assertEquals(RespondCodes.ERROR_USER_UNDER_GIVEN_EMAIL_ALREADY_REGISTERED, register("0812345678", "ann@example.com", "27").getCode());
		// An unknown phone number and a wrong password give different codes.
		assertEquals(RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND, client.loginUser(user("0612345678", "secret1")).getCode());
		assertEquals(RespondCodes.ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND, client.loginUser(user("0712345678", "secret9")).getCode());
		ChangePasswordDetailsEntity change = new ChangePasswordDetailsEntity();
		change.setPhoneNumber("0712345678");
		change.setOldPassword("secret9");
		change.setNewPassword("secret2");
		// During a password change, a wrong old password maps to CURRENT_PASSWORD_MISMATCH rather
		// than the login error.
		assertEquals(RespondCodes.ERROR_USER_CURRENT_PASSWORD_MISMATCH, client.changePassword(change).getCode());
		assertEquals(RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND, client.restoreUserPassword(user("0612345678", null)).getCode());
	}

}

/*
 * Feeds the client inputs it must refuse before sending anything. The inputs are bad phone numbers
 * for the extension, a malformed email, a short password, an unsupported device type, a click with
 * a bad source or network id, an invitation with an empty inviting phone and an empty error
 * report. Each call returns the respond code naming the refused field. The final check that the
 * call log is empty shows none of them reached the server, so any case added here must also fail
 * locally.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sdk.core.lang.RespondCodes;
import sdk.core.services.click.ClickRegisterDetailsEntity;
import sdk.core.services.invitation.InvitationDetailsEntity;
import sdk.core.services.report.ReportErrorDetailsEntity;
import sdk.core.services.user.UserDetailsEntity;
import sdk.core.services.wall.CompositeWallDetailsEntity;

/** Input the client refuses itself, without calling the server. */
public class LocalValidationTest extends OfferServerTestBase {

	@Test
	public void badInputStopsTheCall() {
		// One user object is reused and corrected field by field, so each assertion fails only on
		// the field changed last; the other fields must already be valid, or the client would
		// report a different error.
		UserDetailsEntity user = user("07123456789", "secret1");
		user.setEmail("ann@example.com");
		user.setPhoneNumberExt("27");
		// a South African number has 10 digits
		assertEquals(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER, client.registerUser(user).getCode());
		// Ten digits but starting with 09 is still refused for extension 27, so the check looks at
		// more than the length.
		user.setPhoneNumber("0912345678");
		assertEquals(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER, client.registerUser(user).getCode());
		// A valid number, so the next failure can only come from the email, whose domain has no
		// dot.
		user.setPhoneNumber("0712345678");
		user.setEmail("ann@example");
		assertEquals(RespondCodes.ERROR_USER_INVALID_EMAIL, client.registerUser(user).getCode());
		user.setEmail("ann@example.com");
		// Five characters is refused while the seven-character password from user() passes, so the
		// minimum length is six or seven.
		user.setPassword("short");
		assertEquals(RespondCodes.ERROR_USER_INVALID_PASSWORD, client.registerUser(user).getCode());
		// Login checks the phone number too: nine digits is refused even though user() sets no
		// extension.
		assertEquals(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER, client.loginUser(user("071234567", "secret1")).getCode());

		// The expected code names the device type, so a desktop type is what the client refuses
		// here, with both advertising ids empty.
		CompositeWallDetailsEntity device = new CompositeWallDetailsEntity();
		device.setIdfa("");
		device.setGaid("");
		device.setUa("Mozilla/5.0");
		device.setDeviceType("Windows");
		assertEquals(RespondCodes.ERROR_OFFER_INVALID_DEVICE_TYPE, client.getCompositeOfferWall(device).getCode());

		// A click built by ClickTest.click, then given another provider code name; the test
		// expects the offer id to be refused as a source id for that provider.
		ClickRegisterDetailsEntity click = ClickTest.click(1, "ho-201");
		click.setAdProviderCodeName("HASOFFERS");
		assertEquals(RespondCodes.ERROR_OFFER_INVALID_SOURCE_ID, client.registerClick(click).getCode());
		// The source is still bad, yet the network id error is returned, so an internal network id
		// of 0 is checked before the source.
		click.setInternalNetworkId(0);
		assertEquals(RespondCodes.ERROR_OFFER_INVALID_INTERNAL_NETWORK_ID, client.registerClick(click).getCode());

		// Both emails are well formed, so the empty inviting phone number alone causes the
		// refusal.
		InvitationDetailsEntity invitation = new InvitationDetailsEntity();
		invitation.setEmailInviting("ann@example.com");
		invitation.setEmailInvited("bob@example.com");
		invitation.setPhoneNumberInviting("");
		assertEquals(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER, client.invite(invitation).getCode());

		// A report with no error message at all is refused locally.
		assertEquals(RespondCodes.ERROR_REPORT_INVALID_ERROR_MESSAGE, client.reportError(new ReportErrorDetailsEntity()).getCode());
		// Empty only if no request above was sent; a local check that let a call through would
		// fail here even if the server then refused the call.
		assertTrue(client.getWebServiceCalls().isEmpty());
	}

}

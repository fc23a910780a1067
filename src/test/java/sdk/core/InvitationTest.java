/*
 * Exercises invitations for one inviting user: sending, the refusals for a repeat or an
 * already-registered invitee, the counts, the referral data, and the invitation code with the
 * referral link built from it. The link is fetched over HTTP from the test server on port, to
 * check that the page it serves names the inviter's phone number.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import sdk.core.lang.RespondCodes;
import sdk.core.services.invitation.GetNumberOfUserInvitationsDetailsEntity;
import sdk.core.services.invitation.GetNumberOfUserInvitationsResultEntity;
import sdk.core.services.invitation.GetReferralDataDetailsEntity;
import sdk.core.services.invitation.GetReferralDataResultEntity;
import sdk.core.services.invitation.GetUserFBInvitationCodeDetailsEntity;
import sdk.core.services.invitation.InvitationDetailsEntity;
import sdk.core.services.invitation.ReferralType;

/** Invitations and referrals. */
public class InvitationTest extends OfferServerTestBase {

	@Test
	public void inviteCountReferAndLink() throws Exception {
		register("0712345678", "ann@example.com", "27");
		assertEquals(RespondCodes.SUCCESS, client.invite(invitation("bob@example.com")).getCode());
		// A second invitation to the same invitee is refused.
		assertEquals(RespondCodes.ERROR_INVITATION_ALREADY_SENT_TO_THIS_USER, client.invite(invitation("bob@example.com")).getCode());
		register("0812345678", "bob@example.com", "27");
		// Once the invitee has registered, the refusal changes to
		// ERROR_INVITED_USER_ALREADY_REGISTERED.
		assertEquals(RespondCodes.ERROR_INVITED_USER_ALREADY_REGISTERED, client.invite(invitation("bob@example.com")).getCode());
		// Its result is not checked; it only adds a second accepted invitation to the count below.
		client.invite(invitation("cid@example.com"));

		GetNumberOfUserInvitationsDetailsEntity count = new GetNumberOfUserInvitationsDetailsEntity();
		count.setPhoneNumber("0712345678");
		GetNumberOfUserInvitationsResultEntity invitations = client.getNumberOfUserInvitations(count);
		// The two accepted invitations make the total, refused repeats excluded, and bob's
		// registration makes one of them successful.
		assertEquals(2, invitations.getAllInvitations());
		assertEquals(1, invitations.getSuccessfulInvitations());

		GetReferralDataDetailsEntity referral = new GetReferralDataDetailsEntity();
		referral.setPhoneNumber("0712345678");
		GetReferralDataResultEntity referralData = client.GetReferralData(referral);
		assertEquals(5, referralData.getReferralValue());
		assertEquals("ZAR", referralData.getReferralCurrency());
		assertEquals(30, client.getInvitationData("+91").getReferralFirstValue());

		GetUserFBInvitationCodeDetailsEntity codeDetails = new GetUserFBInvitationCodeDetailsEntity();
		codeDetails.setPhoneNumber("0712345678");
		String code = client.GetUserFBInvitationCode(codeDetails).getFbInvitationCode();
		String link = client.getReferralLink(ReferralType.WHATSAPP, codeDetails);
		// The link is built from the server's port, the user's code and the referral type's name.
		assertEquals("http://127.0.0.1:" + port + "/ab/Invitation.jsf?code=" + code + "&type=WHATSAPP", link);
		// try-with-resources closes the stream, and readAllBytes reads the whole page before the
		// text check.
		try (InputStream page = new URL(link).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("User 0712345678 invites you"));
		}
		// The same details object is reused with an unregistered phone number to check the
		// not-found code.
		codeDetails.setPhoneNumber("0612345678");
		assertEquals(RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND, client.GetUserFBInvitationCode(codeDetails).getCode());
	}

	private static InvitationDetailsEntity invitation(String emailInvited) {
		InvitationDetailsEntity invitation = new InvitationDetailsEntity();
		// Every invitation is sent by the same inviting user, and only the invited address varies.
		invitation.setEmailInviting("ann@example.com");
		invitation.setPhoneNumberInviting("0712345678");
		invitation.setEmailInvited(emailInvited);
		return invitation;
	}

}

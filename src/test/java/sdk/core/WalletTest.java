/*
 * Builds a wallet balance through a referral and spends it, checking each wallet call on the way.
 * The first user invites a second by email, and when the second registers the first earns 5.0 in
 * the extension-27 network. That balance is converted to carrier credit and spent on one payout
 * offer within the minimum and balance rules. The payout then shows up in the history, the
 * transaction count and a zero balance. Application rewards and the refusals for an unknown user
 * or network are checked as well.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sdk.core.lang.RespondCodes;
import sdk.core.services.invitation.InvitationDetailsEntity;
import sdk.core.services.wallet.ApplicationRewardDetailsEntity;
import sdk.core.services.wallet.ApplicationRewardResultEntity;
import sdk.core.services.wallet.UsePayoutOfferFromWalletDetailsEntity;
import sdk.core.services.wallet.UsePayoutOfferFromWalletResultEntity;
import sdk.core.services.wallet.WalletCarrierConversionDetailsEntity;
import sdk.core.services.wallet.WalletCarrierConversionResultEntity;
import sdk.core.services.wallet.WalletDataDetailsEntity;
import sdk.core.services.wallet.WalletDataResultEntity;
import sdk.core.services.wallet.WalletPayoutOfferHistoryDetailsEntity;
import sdk.core.services.wallet.WalletPayoutOfferHistoryResultEntity;

/** The wallet calls. */
public class WalletTest extends OfferServerTestBase {

	/**
	 * The network getRewardType gives for extension 27 at PRODUCTION level; every wallet call here
	 * names it.
	 */
	private static final String NETWORK = "AirRewardz-SouthAfrica";

	@Test
	public void walletEarnsAReferralBonusAndPaysItOut() {
		register("0712345678", "ann@example.com", "27");
		InvitationDetailsEntity invitation = new InvitationDetailsEntity();
		invitation.setEmailInviting("ann@example.com");
		invitation.setPhoneNumberInviting("0712345678");
		invitation.setEmailInvited("bob@example.com");
		// The invitation must come before the invitee's registration; its own result is not
		// checked, only its effect on the balance.
		client.invite(invitation);
		register("0812345678", "bob@example.com", "27");

		WalletDataResultEntity wallet = client.getWalletData(walletData());
		assertEquals(RespondCodes.SUCCESS, wallet.getCode());
		// 5.0 is the referral bonus, the only credit so far.
		assertEquals(5.0, wallet.getWalletData().getBalance(), 0);

		WalletCarrierConversionDetailsEntity conversionDetails = new WalletCarrierConversionDetailsEntity();
		conversionDetails.setNetworkName(NETWORK);
		conversionDetails.setPhoneNumber("0712345678");
		WalletCarrierConversionResultEntity conversion = client.getWalletCarrierConversion(conversionDetails);
		assertEquals("Vodacom", conversion.getWalletPayoutCarrierConversion().getCarrierName());
		// The whole balance of 5.0 converts to 5.0.
		assertEquals(5.0, conversion.getWalletPayoutCarrierConversion().getResultAmount(), 0);

		// Airtime 2 is below the payout minimum; the reply carries the minimum 5.0 and the
		// currency ZAR.
		UsePayoutOfferFromWalletResultEntity tooSmall = client.usePayoutOfferWallet(payout("Airtime 2"));
		assertEquals(RespondCodes.ERROR_MINIMAL_GEO_PAYOUT_VALUE, tooSmall.getCode());
		assertEquals(5.0, tooSmall.getMinimalValue(), 0);
		assertEquals("ZAR", tooSmall.getCurrency());
		// Airtime 5 matches both the minimum and the balance, so it succeeds and empties the
		// wallet; Airtime 10 then exceeds the 0 left.
		assertEquals(RespondCodes.SUCCESS, client.usePayoutOfferWallet(payout("Airtime 5")).getCode());
		assertEquals(RespondCodes.ERROR_INSUFFICIENT_WALLET_BALANCE, client.usePayoutOfferWallet(payout("Airtime 10")).getCode());

		wallet = client.getWalletData(walletData());
		assertEquals(0.0, wallet.getWalletData().getBalance(), 0);
		// Two transactions, the referral credit and the one payout, so the refused payouts are not
		// counted.
		assertEquals(2, wallet.getWalletData().getTransactionCounter());
		WalletPayoutOfferHistoryDetailsEntity historyDetails = new WalletPayoutOfferHistoryDetailsEntity();
		historyDetails.setNetworkName(NETWORK);
		historyDetails.setPhoneNumber("0712345678");
		WalletPayoutOfferHistoryResultEntity history = client.getWalletPayoutOfferHistory(historyDetails);
		// Only the successful payout appears in the history.
		assertEquals(1, history.getWalletPayoutOfferHistory().size());
		assertEquals("Airtime 5", history.getWalletPayoutOfferHistory().get(0).getOfferName());
		assertEquals(5.0, history.getWalletPayoutOfferHistory().get(0).getOfferValue(), 0);

		ApplicationRewardDetailsEntity application = new ApplicationRewardDetailsEntity();
		application.setApplicationName("Cinetreats");
		ApplicationRewardResultEntity rewards = client.getApplicationRewards(application);
		assertEquals(1, rewards.getApplicationRewardList().size());
		assertEquals("Movie ticket", rewards.getApplicationRewardList().get(0).getRewardName());
		application.setApplicationName("Unknown");
		// An application with no rewards defined is refused rather than given an empty list.
		assertEquals(RespondCodes.ERROR_INVALID_APPLICATION, client.getApplicationRewards(application).getCode());
	}

	@Test
	public void unknownNetworkOrUserIsRefused() {
		WalletDataDetailsEntity details = walletData();
		// No user is registered in this test, so the known network fails on the user.
		assertEquals(RespondCodes.ERROR_INVALID_USER, client.getWalletData(details).getCode());
		details.setNetworkName("NoSuchNetwork");
		// With an unknown network the network error is returned even though the user is also
		// unknown, so the network is checked first.
		assertEquals(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND, client.getWalletData(details).getCode());
	}

	private static WalletDataDetailsEntity walletData() {
		WalletDataDetailsEntity details = new WalletDataDetailsEntity();
		details.setNetworkName(NETWORK);
		details.setPhoneNumber("0712345678");
		return details;
	}

	private static UsePayoutOfferFromWalletDetailsEntity payout(String rewardName) {
		UsePayoutOfferFromWalletDetailsEntity details = new UsePayoutOfferFromWalletDetailsEntity();
		details.setNetworkName(NETWORK);
		details.setRewardName(rewardName);
		details.setPhoneNumber("0712345678");
		return details;
	}

}

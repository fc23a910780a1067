/*
 * Runs the click flow through the client against the offer test server from OfferServerTestBase. A
 * registered user's click returns a transaction id and a tracking URL, the URL is saved back under
 * that id, and the click then appears in the user's history. An unknown offer is refused and adds
 * no history entry, as the single-entry check shows.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import sdk.core.lang.RespondCodes;
import sdk.core.services.click.ClickRegisterDetailsEntity;
import sdk.core.services.click.ClickRegisterResultEntity;
import sdk.core.services.click.SaveClickUrlDetailsEntity;
import sdk.core.services.user.ConversionHistoryEntry;
import sdk.core.services.user.GetClickHistoryDetailsEntity;

/** Clicks and their history. */
public class ClickTest extends OfferServerTestBase {

	@Test
	public void registeredClicksShowInTheHistory() {
		int userId = register("0712345678", "ann@example.com", "27").getUserData().getId();
		ClickRegisterResultEntity click = client.registerClick(click(userId, "ss-101"));
		assertEquals(RespondCodes.SUCCESS, click.getCode());
		// The returned URL is the request's URL with the transaction id appended as the tid
		// parameter.
		assertEquals("http://offers.example.com/ss/101?tid=" + click.getTransactionId(), click.getUrl());
		SaveClickUrlDetailsEntity save = new SaveClickUrlDetailsEntity();
		save.setTransactionId(click.getTransactionId());
		save.setUrl(click.getUrl());
		assertEquals(RespondCodes.SUCCESS, client.saveClickUrl(save).getCode());
		// The server stores the saved URL under the transaction id that the click returned.
		assertEquals(click.getUrl(), server.savedClickUrl(click.getTransactionId()));
		// The test server does not know offer ss-999, even though the request's other fields match
		// the accepted click.
		assertEquals(RespondCodes.ERROR_OFFER_NOT_FOUND, client.registerClick(click(userId, "ss-999")).getCode());

		GetClickHistoryDetailsEntity historyDetails = new GetClickHistoryDetailsEntity();
		historyDetails.setUserId(String.valueOf(userId));
		List<ConversionHistoryEntry> history = client.getClickHistory(historyDetails).getConversionHistoryHolder().getListConversionHistoryEntries();
		assertEquals(1, history.size());
		assertEquals("ss-101", history.get(0).getOfferId());
		assertEquals(click.getTransactionId(), history.get(0).getInternalTranscationId());
		assertTrue(history.get(0).isApproved());
		// The reward is compared with zero tolerance, so it must match exactly.
		assertEquals(3.0, history.get(0).getRewardValue(), 0);
	}

	static ClickRegisterDetailsEntity click(int userId, String offerId) {
		ClickRegisterDetailsEntity click = new ClickRegisterDetailsEntity();
		click.setOfferId(offerId);
		// Every field of the request is set; only the offer id and user id vary between calls, and
		// the URL stays fixed whatever the offer.
		click.setInternalNetworkId(3);
		click.setAdProviderCodeName("SUPERSONIC");
		click.setUrl("http://offers.example.com/ss/101");
		click.setPayoutCurrency("USD");
		click.setRewardCurrency("ZAR");
		click.setRewardType("AirRewardz-SouthAfrica");
		click.setUserId(userId);
		click.setPhoneNumber("0712345678");
		click.setIdfa("");
		click.setAdvertisingId("gaid-1");
		return click;
	}

}

/*
 * Registers a video ad click with empty details and reads the video reward for the networks picked
 * by two country codes. The value and currency depend on the network: 2.0 in Rs for extension 91,
 * ZAR for 27.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sdk.core.lang.RespondCodes;
import sdk.core.services.video.GetVideoRewardValueAndCurrencyDetailsEntity;
import sdk.core.services.video.GetVideoRewardValueAndCurrencyResultEntity;
import sdk.core.services.video.RegisterVideoAdClickDetailsEntity;
import sdk.core.services.video.RegisterVideoAdClickResultEntity;

/** Video rewards. */
public class VideoRewardTest extends OfferServerTestBase {

	@Test
	public void videoClickAndRewardOfTheNetwork() {
		// Empty details are accepted; the status is the text SUCCESS and the code the SUCCESS
		// constant.
		RegisterVideoAdClickResultEntity click = client.registerVideoAdClick(new RegisterVideoAdClickDetailsEntity());
		assertEquals("SUCCESS", click.getStatus());
		assertEquals(RespondCodes.SUCCESS, click.getCode());

		GetVideoRewardValueAndCurrencyDetailsEntity details = new GetVideoRewardValueAndCurrencyDetailsEntity();
		// The reward type sent is the network name getRewardType picks for the extension.
		details.setRewardType(client.getRewardType("91"));
		GetVideoRewardValueAndCurrencyResultEntity reward = client.getVideoRewardValueAndCurrency(details);
		assertEquals(RespondCodes.SUCCESS, reward.getCode());
		assertEquals(2.0, reward.getRewardValue(), 0);
		assertEquals("Rs", reward.getRewardCurrency());
		details.setRewardType(client.getRewardType("27"));
		assertEquals("ZAR", client.getVideoRewardValueAndCurrency(details).getRewardCurrency());
	}

}

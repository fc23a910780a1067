/*
 * Checks the two wall calls against the server's offer data. The composite wall groups offers per
 * provider and drops offers the device cannot track. The target wall ids depend on the registered
 * user's country. It also checks which network getRewardType picks for a country code, with or
 * without a leading plus.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import sdk.core.lang.RespondCodes;
import sdk.core.services.wall.CompositeWallDetailsEntity;
import sdk.core.services.wall.CompositeWallResultEntity;
import sdk.core.services.wall.OfferEntity;
import sdk.core.services.wall.OfferWallEntity;
import sdk.core.services.wall.TargetWallDetailsEntity;

/** The offer walls. */
public class OfferWallTest extends OfferServerTestBase {

	@Test
	public void compositeWallHoldsTheOffersForTheDevice() {
		// An Android device with a GAID gets both walls; the first reports one generated offer out
		// of two requested.
		CompositeWallResultEntity wall = client.getCompositeOfferWall(device("Android", "gaid-1", ""));
		assertEquals(RespondCodes.SUCCESS, wall.getCode());
		assertEquals(2, wall.getOfferWalls().size());
		OfferWallEntity games = wall.getOfferWalls().get(0);
		assertEquals("SUPERSONIC", games.getAdProviderCodeName());
		assertEquals("2", games.getNumberOfRequestedStats());
		assertEquals("1", games.getNumberOfGeneratedOffers());
		OfferEntity offer = games.getOffers().get(0);
		assertEquals("ss-101", offer.getId());
		assertEquals("Install the gameand reach level 3", offer.getDescription());
		// Countries come back as a set, and the revenue split as a fraction, here 0.4.
		assertEquals(Collections.singleton("ZA"), offer.getSupportedCountryCodes());
		assertEquals(0.4, offer.getRevenueSplitValue(), 1e-9);

		// the iOS offer tracks by IDFA, so without one only the other wall's offer is left
		wall = client.getCompositeOfferWall(device("iOS", "", ""));
		assertEquals(1, wall.getOfferWalls().size());
		assertEquals("ho-201", wall.getOfferWalls().get(0).getOffers().get(0).getId());
	}

	@Test
	public void targetWallIdsFollowTheUsersCountry() {
		// One user per extension: 27 maps to walls 1 and 2, 91 only to wall 2.
		int southAfrican = register("0712345678", "ann@example.com", "27").getUserData().getId();
		int indian = register("7123456789", "raj@example.com", "91").getUserData().getId();
		assertEquals(Arrays.asList(1, 2), client.getTargetWallIds(target(southAfrican)).getIdList());
		assertEquals(Arrays.asList(2), client.getTargetWallIds(target(indian)).getIdList());
		// An id no one holds gives a not-found code rather than an empty list.
		assertEquals(RespondCodes.ERROR_USER_WITH_GIVEN_ID_NOT_FOUND, client.getTargetWallIds(target(99)).getCode());
		// The plus sign is ignored when picking the network, and extension 44, with no network of
		// its own, gets one whose name starts with the asserted prefix.
		assertEquals("AirRewardz-India", client.getRewardType("+91"));
		assertTrue(client.getRewardType("44").startsWith("Trippa"));
	}

	/**
	 * The user agent is fixed; only the device type and the two advertising ids vary between
	 * cases.
	 */
	private static CompositeWallDetailsEntity device(String deviceType, String gaid, String idfa) {
		CompositeWallDetailsEntity details = new CompositeWallDetailsEntity();
		details.setDeviceType(deviceType);
		details.setGaid(gaid);
		details.setIdfa(idfa);
		details.setUa("Mozilla/5.0");
		return details;
	}

	private static TargetWallDetailsEntity target(int userId) {
		TargetWallDetailsEntity details = new TargetWallDetailsEntity();
		details.setUserId(userId);
		return details;
	}

}

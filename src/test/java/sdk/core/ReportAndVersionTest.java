/*
 * Sends a crash report and a user complaint, both answered with no content. It then checks the
 * version rule for a known network: the latest version passes and an older one is refused with a
 * message naming both versions. An unknown network is refused with its own code.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sdk.core.lang.RespondCodes;
import sdk.core.services.application.CheckVersionDetailsEntity;
import sdk.core.services.application.CheckVersionResultEntity;
import sdk.core.services.report.ReportErrorDetailsEntity;
import sdk.core.services.report.ReportUserErrorDetailsEntity;

/** Error reports and the version check. */
public class ReportAndVersionTest extends OfferServerTestBase {

	@Test
	public void reportsAreTakenAndOldVersionsRefused() {
		ReportErrorDetailsEntity error = new ReportErrorDetailsEntity();
		error.setErrorMessage("offer page did not load");
		error.setAction("open offer ss-101");
		assertEquals(RespondCodes.OK_NO_CONTENT, client.reportError(error).getCode());
		ReportUserErrorDetailsEntity userError = new ReportUserErrorDetailsEntity();
		userError.setErrorDescription("reward not paid");
		userError.setErrorCategory("wallet");
		userError.setEmail("ann@example.com");
		userError.setFullName("Ann");
		userError.setPhoneNumber("0712345678");
		assertEquals(RespondCodes.OK_NO_CONTENT, client.reportUserError(userError).getCode());

		assertEquals(RespondCodes.OK_NO_CONTENT, client.checkVersion(version("AirRewardz-India", "2.3")).getCode());
		// Three parts against two: 2.2 is below 2.3, so this version is out of date whatever its
		// third part.
		CheckVersionResultEntity old = client.checkVersion(version("AirRewardz-India", "2.2.9"));
		assertEquals(RespondCodes.ERROR_INVALID_VERSION, old.getCode());
		assertEquals("Version 2.2.9 is out of date; the latest is 2.3", old.getErrorMessage());
		assertEquals(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND, client.checkVersion(version("NoSuchNetwork", "2.3")).getCode());
	}

	/**
	 * The device type is fixed to Android; only the network name and version vary per case.
	 */
	private static CheckVersionDetailsEntity version(String networkName, String versionNumber) {
		CheckVersionDetailsEntity details = new CheckVersionDetailsEntity();
		details.setDeviceType("Android");
		details.setNetworkName(networkName);
		details.setVersionNumber(versionNumber);
		return details;
	}

}

/*
 * Scores whether an offer ends at Google Play. The possibility stays at the default 100 unless the
 * final address's host contains play.google.com, or a P3P or Set-Cookie header value mentions
 * google.com; in those cases it drops to 0.
 */
package sdk.core.offercheck.evaluationtests;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdk.core.offercheck.Criterion;
import sdk.core.offercheck.OfferWeb;
import sdk.core.utils.DebugLevel;
import sdk.core.utils.Logger;

public class GooglePlayEvaluationTest extends EvaluationTest {
	private Logger logger;

	/**
	 * Construct test that checks whether the offer leads to Google Play.
	 */
	public GooglePlayEvaluationTest() {
		super(Criterion.GOOGLE_PLAY);
		logger = new Logger(DebugLevel.DEVELOPER);
	}

	@Override
	public EvaluationTestResult runTest(OfferWeb offerWeb) {
		logger.info("Running " + getClass().getSimpleName() + " ...");
		EvaluationTestResult result = new EvaluationTestResult(getCriterion());

		offerWeb.getSiteContent();
		List<String> redirectionList = offerWeb.getRedirectionList();
		// An empty list throws here, outside the try block, so the exception reaches the caller.
		String lastAddress = redirectionList.get(redirectionList.size() - 1);
		try {
			URL url = new URL(lastAddress);
			// Lowercasing makes the host match case-insensitive, so PLAY.Google.com matches, while
			// the header values below are compared as written.
			String host = url.getHost().toLowerCase();
			//If last URL is google play
			if (host.contains("play.google.com"))
				result.setPossibility(0);
			else {
				//Check if there is P3P: "google.com" or Set-Cookie: "google.com"
				Map<String, List<String>> headers = offerWeb.getHeadersList();
				// Header names are matched as exact keys, so only the casings P3P and Set-Cookie
				// are found.
				Set<String> keySet = headers.keySet();
				if(keySet.contains("P3P")){
					List<String> headerValues = headers.get("P3P");
					for(String value:headerValues)
						if(value.contains("google.com"))
							result.setPossibility(0);
				}
				if(keySet.contains("Set-Cookie")){
					List<String> headerValues = headers.get("Set-Cookie");
					for(String value:headerValues)
						if(value.contains("google.com"))
							result.setPossibility(0);
				}
			}
		} catch (Exception e) {
			// A malformed address or a null header map ends up here and leaves the possibility at
			// 100.
			e.printStackTrace();
		}
		logger.info("Result:" + result.getPossibility() + "%");
		return result;
	}
}

package sdk.core.offercheck.evaluationtests;

import java.util.List;

import sdk.core.offercheck.Criterion;
import sdk.core.offercheck.OfferWeb;
import sdk.core.utils.DebugLevel;
import sdk.core.utils.Logger;

/**
 * Scores the final redirect address by substring match against fixed domain names.
 */
public class URLEvaluationTest extends EvaluationTest {
	private Logger logger;
	
	/**
	 * Construct test that compares URLs in the redirection list. Some of them may be suspected.
	 */
	public URLEvaluationTest() {
		super(Criterion.URL_ADDRESS);
		logger = new Logger(DebugLevel.DEVELOPER);
	}

	@Override
	public EvaluationTestResult runTest(OfferWeb offerWeb) {
		logger.info("Running " + getClass().getSimpleName() + " ...");
		EvaluationTestResult result = new EvaluationTestResult(getCriterion());

		List<String> redirectionList = offerWeb.getRedirectionList();
		// Throws on an empty redirection list, which the evaluator turns into a null result.
		String lastAddress = redirectionList.get(redirectionList.size() - 1);
		// Starts at 0 so unknown domains count as not suspicious.
		result.setPossibility(0);
		
		//Redirection to Google Play it is safe (not spam)
		if(lastAddress.contains("play.google.com"))
			result.setPossibility(0);
		//Redirection to spam websites
		if(lastAddress.contains("supersonicads.com"))
			result.setPossibility(100);
		// Later checks only ever set 100, so any listed domain wins over the Google Play check
		// above.
		if(lastAddress.contains("aarki.net"))
			result.setPossibility(100);
		if(lastAddress.contains("tokenads.com"))
			result.setPossibility(100);
		if(lastAddress.contains("go2cloud.org"))
			result.setPossibility(100);
		if(lastAddress.contains("go2cloud.org"))
			result.setPossibility(100);
		logger.info("Result:" + result.getPossibility() + "%");
		return result;
	}
}

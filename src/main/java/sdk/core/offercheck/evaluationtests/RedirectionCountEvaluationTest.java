package sdk.core.offercheck.evaluationtests;

import sdk.core.offercheck.Criterion;
import sdk.core.offercheck.OfferWeb;
import sdk.core.utils.DebugLevel;
import sdk.core.utils.Logger;

/**
 * More hops score higher: one address 0, two 50, three or more 100.
 */
public class RedirectionCountEvaluationTest extends EvaluationTest {
private Logger logger;
	
	/**
	 * Construct test that compares count of redirections.
	 * High count of redirections can imply a spam.
	 */
	public RedirectionCountEvaluationTest() {
		super(Criterion.REDIRECTION_COUNT);
		logger = new Logger(DebugLevel.DEVELOPER);
	}

	@Override
	public EvaluationTestResult runTest(OfferWeb offerWeb) {
		logger.info("Running " + getClass().getSimpleName() + " ...");
		EvaluationTestResult result = new EvaluationTestResult(getCriterion());
		int count = offerWeb.getRedirectionList().size();
		// An empty list matches none of these and keeps the default of 100.
		if(count == 1)
			result.setPossibility(0);
		if(count == 2)
			result.setPossibility(50);
		if(count >= 3)
			result.setPossibility(100);
		logger.info("Result:" + result.getPossibility() + "%");
		return result;
	}
}

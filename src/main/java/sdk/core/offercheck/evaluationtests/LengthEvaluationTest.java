/*
 * Rates a page as suspicious by its content length, from 100 for fewer than 1000 characters,
 * dropping by 10 for each further thousand, down to 0 at 10000 or more.
 */
package sdk.core.offercheck.evaluationtests;

import sdk.core.offercheck.Criterion;
import sdk.core.offercheck.OfferWeb;
import sdk.core.utils.DebugLevel;
import sdk.core.utils.Logger;

public class LengthEvaluationTest extends EvaluationTest {
	private Logger logger;
	
	/**
	 * Construct test that detect numbers of characters in the content.
	 * Suspicious site usually has a few or no characters...
	 */
	public LengthEvaluationTest() {
		super(Criterion.SMALL_NUMBER_OF_CHARACTERS);
		logger = new Logger(DebugLevel.DEVELOPER);
	}

	@Override
	public EvaluationTestResult runTest(OfferWeb offerWeb) {
		logger.info("Running " + getClass().getSimpleName() + " ...");
		// Every branch below sets a possibility, so the default of 100 is always replaced.
		EvaluationTestResult result = new EvaluationTestResult(getCriterion());

		// Content must be non-null, or length() throws before any band is chosen.
		String siteContent = offerWeb.getSiteContent();
		// The bands are half-open thousands checked in order: a length of 2500 fails the first two
		// checks and gets 80, and exactly 1000 gets 90.
		if(siteContent.length() < 1000)
			result.setPossibility(100);
		else if(siteContent.length() < 2000)
			result.setPossibility(90);
		else if(siteContent.length() < 3000)
			result.setPossibility(80);
		else if(siteContent.length() < 4000)
			result.setPossibility(70);
		else if(siteContent.length() < 5000)
			result.setPossibility(60);
		else if(siteContent.length() < 6000)
			result.setPossibility(50);
		else if(siteContent.length() < 7000)
			result.setPossibility(40);
		else if(siteContent.length() < 8000)
			result.setPossibility(30);
		else if(siteContent.length() < 9000)
			result.setPossibility(20);
		else if(siteContent.length() < 10000)
			result.setPossibility(10);
		else
			result.setPossibility(0);
		
		logger.info("Result:" + result.getPossibility() + "%");
		return result;
	}
}

/*
 * Flags a page whose content contains the text "error", giving a possibility of 100, or 0
 * otherwise.
 */
package sdk.core.offercheck.evaluationtests;

import sdk.core.offercheck.Criterion;
import sdk.core.offercheck.OfferWeb;
import sdk.core.utils.DebugLevel;
import sdk.core.utils.Logger;

public class ContentEvaluationTest extends EvaluationTest {
	private Logger logger;
	
	/**
	 * Construct test that detect errors in the content. I.e. Corrupted websites...
	 */
	public ContentEvaluationTest() {
		super(Criterion.SITE_CONTENT_ERRORS);
		logger = new Logger(DebugLevel.DEVELOPER);
	}

	@Override
	public EvaluationTestResult runTest(OfferWeb offerWeb) {
		logger.info("Running " + getClass().getSimpleName() + " ...");
		EvaluationTestResult result = new EvaluationTestResult(getCriterion());

		// Overrides the result's default of 100, so a page without the word scores 0.
		result.setPossibility(0);
		// Content must be non-null, and the match is case-sensitive and also hits longer words
		// such as "errors".
		String siteContent = offerWeb.getSiteContent();
		if(siteContent.contains("error"))
			result.setPossibility(100);
		// Checked but does not affect the result
		siteContent.contains("unavailable");
		
		logger.info("Result:" + result.getPossibility() + "%");
		return result;
	}
}

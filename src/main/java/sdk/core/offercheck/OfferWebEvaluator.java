package sdk.core.offercheck;

import java.util.ArrayList;
import java.util.List;

import sdk.core.offercheck.evaluationtests.ContentEvaluationTest;
import sdk.core.offercheck.evaluationtests.EvaluationTest;
import sdk.core.offercheck.evaluationtests.EvaluationTestResult;
import sdk.core.offercheck.evaluationtests.GooglePlayEvaluationTest;
import sdk.core.offercheck.evaluationtests.LengthEvaluationTest;
import sdk.core.offercheck.evaluationtests.RedirectionCountEvaluationTest;
import sdk.core.offercheck.evaluationtests.URLEvaluationTest;

public class OfferWebEvaluator {
	private WebCrawler webCrawler;
	private List<EvaluationTest> evaluators;

	/**
	 * Construct an object that crawl any offer website and evaluate it with the
	 * spam criteria. It returns EvaluationResult containing important
	 * information and spam criteria.
	 */
	public OfferWebEvaluator() {
		webCrawler = new WebCrawler();
		// Start all evaluation tests here
		evaluators = new ArrayList<EvaluationTest>();
		// Tests run in this order against the same crawled object.
		evaluators.add(new LengthEvaluationTest());
		evaluators.add(new GooglePlayEvaluationTest());
		evaluators.add(new URLEvaluationTest());
		evaluators.add(new RedirectionCountEvaluationTest());
		evaluators.add(new ContentEvaluationTest());
	}

	/**
	 * Evaluate the given offer URL.
	 * 
	 * @param offerAddress
	 *            - offer URL address
	 * @return evaluation result of the offer
	 */
	public EvaluationResult evaluateOffer(String offerAddress) {
		// Any failure in crawling or in any test, including null content or an empty redirection
		// list, makes the caller get null instead of an exception.
		try {
			// Crawl the web to get information of the offer website
			OfferWeb offerWeb = webCrawler.getWebsite(offerAddress);
			EvaluationResult evaluationResult = new EvaluationResult(offerWeb);
			// Run evaluation tests
			// (each takes its share of its criterion's possibility off the rating of a valid link;
			// a criterion with a possibility above 0 is a possible one)
			for (EvaluationTest eval : evaluators) {
				EvaluationTestResult testResult = eval.runTest(offerWeb);
				evaluationResult.setPercentRatingOfValidLink(evaluationResult.getPercentRatingOfValidLink() - testResult.getPossibility() / evaluators.size());
				if (testResult.getPossibility() > 0)
					evaluationResult.getPossibleCriterions().add(testResult.getCriterion());
			}
			// Return result object
			return evaluationResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

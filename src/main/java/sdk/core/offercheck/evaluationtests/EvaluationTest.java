package sdk.core.offercheck.evaluationtests;

import sdk.core.offercheck.Criterion;
import sdk.core.offercheck.OfferWeb;

/**
 * Base for one-criterion checks; subclasses must return a fresh result tagged with getCriterion().
 */
public abstract class EvaluationTest {
	/**
	 * Fraud offer criterion this test checks.
	 */
	private Criterion criterion;

	/**
	 * Construct special fraud offer test to offers.
	 * 
	 * @param criterion
	 *            - criterion to test
	 */
	public EvaluationTest(Criterion criterion) {
		this.criterion = criterion;
	}

	/**
	 * Get used criterion.
	 * 
	 * @return criterion that tests offers
	 */
	public Criterion getCriterion() {
		return this.criterion;
	}

	/**
	 * Run test where you analyse offerWeb.
	 * 
	 * @param offerWeb
	 *            - object to test
	 * @return result containing the probability of decision made in this test.
	 */
	public abstract EvaluationTestResult runTest(OfferWeb offerWeb);
}

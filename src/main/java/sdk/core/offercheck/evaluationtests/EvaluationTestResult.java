package sdk.core.offercheck.evaluationtests;

import sdk.core.offercheck.Criterion;

/**
 * Outcome of one test; a fresh result reports 100 until a test lowers it.
 */
public class EvaluationTestResult {
	/**
	 * Criterion evaluated by the test.
	 */
	private Criterion criterion;
	/**
	 * Possibility of the criterion type result... Double from 0 to 100.
	 */
	private double possibility;

	/**
	 * Construct result of test
	 * @param criterion
	 */
	public EvaluationTestResult(Criterion criterion) {
		this.criterion = criterion;
		// Default of 100 means a test that sets nothing reports the criterion as certain.
		possibility = 100;
	}

	/**
	 * Get the criterion that was evaluated...
	 * @return - evaluated criterion
	 */
	public Criterion getCriterion() {
		return criterion;
	}
	/**
	 * Set criterion that was evaluated...
	 * @param criterion - evaluated criterion
	 */
	public void setCriterion(Criterion criterion) {
		this.criterion = criterion;
	}


	/**
	 * Get percent representing possibility of the given criterion type result.
	 * 
	 * @return - possibility
	 */
	public double getPossibility() {
		return possibility;
	}

	/**
	 * Set percent representing possibility of the given criterion type result.
	 * 
	 * @param possibility
	 *            - possibility
	 */
	public void setPossibility(double possibility) {
		this.possibility = possibility;
	}

}

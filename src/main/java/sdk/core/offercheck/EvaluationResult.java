/*
 * Holds the outcome for one crawled offer: the crawled page, the criteria found possible, and a
 * validity rating that the evaluation tests lower.
 */
package sdk.core.offercheck;

import java.util.ArrayList;
import java.util.List;

public class EvaluationResult {
	private OfferWeb offerWeb;
	private List<Criterion> possibleCriterions;
	private double percentRatingOfValidLink;

	public EvaluationResult(OfferWeb offerWeb) {
		this.offerWeb = offerWeb;
		possibleCriterions = new ArrayList<Criterion>();
		// The rating starts at full validity, and the evaluator subtracts each test's possibility
		// divided by the number of tests, so with five tests a possibility of 100 takes off 20.
		this.percentRatingOfValidLink = 100;
	}

	public OfferWeb getOfferWeb() {
		return offerWeb;
	}

	public void setOfferWeb(OfferWeb offerWeb) {
		this.offerWeb = offerWeb;
	}

	public double getPercentRatingOfValidLink() {
		return percentRatingOfValidLink;
	}

	public void setPercentRatingOfValidLink(double percentRatingOfValidLink) {
		this.percentRatingOfValidLink = percentRatingOfValidLink;
	}

	public List<Criterion> getPossibleCriterions() {
		return possibleCriterions;
	}

	public void setPossibleCriterions(List<Criterion> possibleCriterions) {
		this.possibleCriterions = possibleCriterions;
	}

}

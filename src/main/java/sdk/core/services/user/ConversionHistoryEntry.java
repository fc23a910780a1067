/*
 * Mirrors one history record as plain fields with a getter and setter each; nothing is computed,
 * converted or checked, so an instance reads back exactly what was last set on it. Unset strings
 * are null, while rewardValue defaults to 0.0 and approved and successful to false, so an entry
 * whose flags were never set cannot be told apart from one set to false.
 */
package sdk.core.services.user;

/**
 * One entry of a user's click and conversion history.
 */
public class ConversionHistoryEntry {

	private String offerId;
	private String sourceOfferId;
	private String offerTitle;
	private String adProviderCodeName;
	private String internalTranscationId;
	private String userEventCategory;
	/**
	 * The three timestamps are strings kept in whatever form they were set; compare or sort them
	 * only after parsing, since string order need not follow time order.
	 */
	private String clickTimestamp;
	private String conversionTimestamp;
	private String rewardTimestamp;
	private String rewardTypeName;
	/**
	 * A double, so sums of reward values pick up floating-point rounding; the amount is in
	 * rewardCurrency and is never converted here.
	 */
	private double rewardValue;
	private String rewardCurrency;
	/**
	 * rewardStatus and rewardStatusMessage are free text, unrelated to the RespondCodes used by
	 * the result entities.
	 */
	private String rewardStatus;
	private String rewardStatusMessage;
	/**
	 * approved and successful are separate flags; nothing here keeps them consistent with
	 * rewardStatus.
	 */
	private boolean approved;
	private boolean successful;

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getSourceOfferId() {
		return sourceOfferId;
	}

	public void setSourceOfferId(String sourceOfferId) {
		this.sourceOfferId = sourceOfferId;
	}

	public String getOfferTitle() {
		return offerTitle;
	}

	public void setOfferTitle(String offerTitle) {
		this.offerTitle = offerTitle;
	}

	public String getAdProviderCodeName() {
		return adProviderCodeName;
	}

	public void setAdProviderCodeName(String adProviderCodeName) {
		this.adProviderCodeName = adProviderCodeName;
	}

	public String getInternalTranscationId() {
		return internalTranscationId;
	}

	public void setInternalTranscationId(String internalTranscationId) {
		this.internalTranscationId = internalTranscationId;
	}

	public String getUserEventCategory() {
		return userEventCategory;
	}

	public void setUserEventCategory(String userEventCategory) {
		this.userEventCategory = userEventCategory;
	}

	public String getClickTimestamp() {
		return clickTimestamp;
	}

	public void setClickTimestamp(String clickTimestamp) {
		this.clickTimestamp = clickTimestamp;
	}

	public String getConversionTimestamp() {
		return conversionTimestamp;
	}

	public void setConversionTimestamp(String conversionTimestamp) {
		this.conversionTimestamp = conversionTimestamp;
	}

	public String getRewardTimestamp() {
		return rewardTimestamp;
	}

	public void setRewardTimestamp(String rewardTimestamp) {
		this.rewardTimestamp = rewardTimestamp;
	}

	public String getRewardTypeName() {
		return rewardTypeName;
	}

	public void setRewardTypeName(String rewardTypeName) {
		this.rewardTypeName = rewardTypeName;
	}

	public double getRewardValue() {
		return rewardValue;
	}

	public void setRewardValue(double rewardValue) {
		this.rewardValue = rewardValue;
	}

	public String getRewardCurrency() {
		return rewardCurrency;
	}

	public void setRewardCurrency(String rewardCurrency) {
		this.rewardCurrency = rewardCurrency;
	}

	public String getRewardStatus() {
		return rewardStatus;
	}

	public void setRewardStatus(String rewardStatus) {
		this.rewardStatus = rewardStatus;
	}

	public String getRewardStatusMessage() {
		return rewardStatusMessage;
	}

	public void setRewardStatusMessage(String rewardStatusMessage) {
		this.rewardStatusMessage = rewardStatusMessage;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

}

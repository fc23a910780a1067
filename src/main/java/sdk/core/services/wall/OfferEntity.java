/*
 * Describes one offer of a wall: identity and provider, display texts and links, monetary amounts,
 * and targeting sets. Every field is independent and nothing derives one value from another, so
 * payout, reward, revenue split and profit must be made consistent by whoever fills them. Sets and
 * the image map are stored and returned by reference, so changing a collection obtained from a
 * getter changes this offer as well.
 */
package sdk.core.services.wall;

import java.util.Map;
import java.util.Set;

/**
 * One offer of an offer wall.
 */
public class OfferEntity {

	/**
	 * id is a string while internalNetworkId is an int; neither is checked for uniqueness or
	 * presence here.
	 */
	private String id;
	private int internalNetworkId;
	private String sourceId;
	private String title;
	private String description;
	private String adProviderCodeName;
	/**
	 * url and previewUrl are kept as plain strings; no URL parsing or validation happens here.
	 */
	private String url;
	private String previewUrl;
	private String callToAction;
	/**
	 * Null until set, not empty, so iterate only after a null check; the same holds for the other
	 * sets and the image map.
	 */
	private Set<String> trackingRequirments;
	/**
	 * Keys and values are kept exactly as set; nothing here picks a default entry when a key is
	 * missing, and get simply returns null.
	 */
	private Map<String, String> image;
	/**
	 * A double starting at 0.0, so an unset rating reads as zero rather than as missing.
	 */
	private double rating;
	/**
	 * The currency of payout; rewardValue has its own rewardCurrency, while
	 * payoutInTargetCurrency, revenueSplitValue and profitValue carry no currency field in this
	 * class.
	 */
	private String currency;
	/**
	 * Amounts are doubles, so any sum or difference of them picks up floating-point rounding;
	 * round before comparing or showing them.
	 */
	private double payout;
	private double payoutInTargetCurrency;
	private double rewardValue;
	private String rewardCurrency;
	private double revenueSplitValue;
	private double profitValue;
	private String rewardType;
	/**
	 * Booleans start as false, so an offer whose flag was never set reads as not incentivised.
	 */
	private boolean incentivised;
	private String affiliateId;
	private Set<String> supportedCountryCodes;
	private Set<String> supportedTargetDevices;
	/**
	 * rewardPaymentInstant and rewardPaymentTopUp are independent flags; nothing here stops both
	 * being true or both false.
	 */
	private boolean rewardPaymentInstant;
	private boolean rewardPaymentTopUp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getInternalNetworkId() {
		return internalNetworkId;
	}

	public void setInternalNetworkId(int internalNetworkId) {
		this.internalNetworkId = internalNetworkId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAdProviderCodeName() {
		return adProviderCodeName;
	}

	public void setAdProviderCodeName(String adProviderCodeName) {
		this.adProviderCodeName = adProviderCodeName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	public Set<String> getTrackingRequirments() {
		return trackingRequirments;
	}

	public void setTrackingRequirments(Set<String> trackingRequirments) {
		this.trackingRequirments = trackingRequirments;
	}

	public Map<String, String> getImage() {
		return image;
	}

	public void setImage(Map<String, String> image) {
		this.image = image;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getPayout() {
		return payout;
	}

	public void setPayout(double payout) {
		this.payout = payout;
	}

	public double getPayoutInTargetCurrency() {
		return payoutInTargetCurrency;
	}

	public void setPayoutInTargetCurrency(double payoutInTargetCurrency) {
		this.payoutInTargetCurrency = payoutInTargetCurrency;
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

	public double getRevenueSplitValue() {
		return revenueSplitValue;
	}

	public void setRevenueSplitValue(double revenueSplitValue) {
		this.revenueSplitValue = revenueSplitValue;
	}

	public double getProfitValue() {
		return profitValue;
	}

	public void setProfitValue(double profitValue) {
		this.profitValue = profitValue;
	}

	public String getRewardType() {
		return rewardType;
	}

	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	public boolean isIncentivised() {
		return incentivised;
	}

	public void setIncentivised(boolean incentivised) {
		this.incentivised = incentivised;
	}

	public String getAffiliateId() {
		return affiliateId;
	}

	public void setAffiliateId(String affiliateId) {
		this.affiliateId = affiliateId;
	}

	public Set<String> getSupportedCountryCodes() {
		return supportedCountryCodes;
	}

	public void setSupportedCountryCodes(Set<String> supportedCountryCodes) {
		this.supportedCountryCodes = supportedCountryCodes;
	}

	public Set<String> getSupportedTargetDevices() {
		return supportedTargetDevices;
	}

	public void setSupportedTargetDevices(Set<String> supportedTargetDevices) {
		this.supportedTargetDevices = supportedTargetDevices;
	}

	public boolean isRewardPaymentInstant() {
		return rewardPaymentInstant;
	}

	public void setRewardPaymentInstant(boolean rewardPaymentInstant) {
		this.rewardPaymentInstant = rewardPaymentInstant;
	}

	public boolean isRewardPaymentTopUp() {
		return rewardPaymentTopUp;
	}

	public void setRewardPaymentTopUp(boolean rewardPaymentTopUp) {
		this.rewardPaymentTopUp = rewardPaymentTopUp;
	}

}

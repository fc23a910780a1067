package sdk.core.services.click;

/**
 * Request details of the click call; each field that is set is sent as the query parameter of its name.
 */
public class ClickRegisterDetailsEntity {

    private String offerId;
    private String payoutCurrency;
    private String rewardCurrency;
    private String url;
    private String rewardType;
    private int internalNetworkId;
    private int userId;
    private String phoneNumber;
    private String adProviderCodeName;
    private String idfa;
    private String advertisingId;
    private String offerSourceId;
    private String affiliateId;
    private String deviceId;
    private String phoneId;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getPayoutCurrency() {
        return payoutCurrency;
    }

    public void setPayoutCurrency(String payoutCurrency) {
        this.payoutCurrency = payoutCurrency;
    }

    public String getRewardCurrency() {
        return rewardCurrency;
    }

    public void setRewardCurrency(String rewardCurrency) {
        this.rewardCurrency = rewardCurrency;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public int getInternalNetworkId() {
        return internalNetworkId;
    }

    public void setInternalNetworkId(int internalNetworkId) {
        this.internalNetworkId = internalNetworkId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAdProviderCodeName() {
        return adProviderCodeName;
    }

    public void setAdProviderCodeName(String adProviderCodeName) {
        this.adProviderCodeName = adProviderCodeName;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getOfferSourceId() {
        return offerSourceId;
    }

    public void setOfferSourceId(String offerSourceId) {
        this.offerSourceId = offerSourceId;
    }

    public String getAffiliateId() {
        return affiliateId;
    }

    public void setAffiliateId(String affiliateId) {
        this.affiliateId = affiliateId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

}

package sdk.core.services.video;

import sdk.core.lang.RespondCodes;

/**
 * Wrapper between 'web service response' and 'method return value'.
 * 
 * @see VideoService
 */
public class GetVideoRewardValueAndCurrencyResultEntity {
    
    /**
     * The status code which belongs to the getVideoRewardValueAndCurrency web service.
     */
    private String status;
    
    /**
     * The response code which belongs to the getVideoRewardValueAndCurrency web service.
     */
    private RespondCodes code;
    
    /**
     * The reward currency.
     */
    private String rewardCurrency;
    
    /**
     * The reward value.
     */
    private Double rewardValue;
    
    
    
    /**
     * @return the status
     */
    public String getStatus() {
        // On error the status is the literal "ERROR"; on success it is whatever the server
        // returned.
        return status;
    }
    
    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * @return the code
     */
    public RespondCodes getCode() {
        // SUCCESS only means the response parsed; it does not reflect the server's "code" field.
        return code;
    }
    
    /**
     * @param code the code to set
     */
    public void setCode(RespondCodes code) {
        this.code = code;
    }
    
    /**
     * @return the rewardCurrency
     */
    public String getRewardCurrency() {
        return rewardCurrency;
    }
    
    /**
     * @param rewardCurrency the rewardCurrency to set
     */
    public void setRewardCurrency(String rewardCurrency) {
        this.rewardCurrency = rewardCurrency;
    }
    
    /**
     * @return the rewardValue
     */
    public Double getRewardValue() {
        // Null unless the call succeeded, since error results never set the reward fields.
        return rewardValue;
    }
    
    /**
     * @param rewardValue the rewardValue to set
     */
    public void setRewardValue(Double rewardValue) {
        this.rewardValue = rewardValue;
    }
}

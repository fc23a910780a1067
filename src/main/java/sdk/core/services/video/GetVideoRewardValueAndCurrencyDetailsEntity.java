package sdk.core.services.video;

/**
 * Wrapper between 'method arguments' and 'web service request'.
 * 
 * @see VideoService
 */
public class GetVideoRewardValueAndCurrencyDetailsEntity {
    
    /**
     * The email that belongs to the application.
     */
    private String email;
    
    /**
     * The application name.
     */
    private String applicationName;
    
    /**
     * The reward type.
     */
    private String rewardType;
    
    /**
     * The system info.
     */
    private String systemInfo;
    
    /**
     * Misc Data.
     */
    private String miscData;
    
    
    
    /**
     * @return the email
     */
    public String getEmail() {
        // All fields start as null and stay null unless set; every field is passed through
        // getWebServiceParametersFromObject to build the request.
        return email;
    }
    
    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }
    
    /**
     * @return the applicationName
     */
    public String getApplicationName() {
        return applicationName;
    }
    
    /**
     * @param applicationName the applicationName to set
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
    
    /**
     * @return the rewardType
     */
    public String getRewardType() {
        return rewardType;
    }
    
    /**
     * @param rewardType the rewardType to set
     */
    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }
    
    /**
     * @return the systemInfo
     */
    public String getSystemInfo() {
        return systemInfo;
    }
    
    /**
     * @param systemInfo the systemInfo to set
     */
    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }
    
    /**
     * @return the miscData
     */
    public String getMiscData() {
        return miscData;
    }
    
    /**
     * @param miscData the miscData to set
     */
    public void setMiscData(String miscData) {
        // This entity is turned into request parameters by reflection-style conversion, so
        // renaming a field or getter can change the parameter sent.
        this.miscData = miscData;
    }
}

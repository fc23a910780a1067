/*
 * Carries the values a version check sends to the server. WebServiceUtils reads this class's
 * declared fields by reflection, so each field name becomes a query parameter name and each
 * non-null value its value. Renaming, adding or removing a field changes the request, while the
 * getters and setters play no part in it.
 */
package sdk.core.services.application;

/**
 * This entity class will hold the User details required to check the application version on a specific device. 
 */
public class CheckVersionDetailsEntity {
    /**
     * Every field is a String, so a field left null is omitted from the request, while an empty
     * string is still sent, e.g. an empty locale gives "&locale=".
     */
    private String deviceType;
    /**
     * CheckVersionService refuses a null or empty version number before any request is made.
     */
    private String versionNumber;
    /**
     * A null or empty network name is likewise refused locally, and it is checked before the
     * version number.
     */
    private String networkName;
    private String locale;
    private String systemInfo;
    private String miscData;
    /**
     * No field is named phoneNumber, so URLs built from this entity never carry a hashkey.
     */
    private String applicationName;
    
    /**
     * Get the user device type
     * @return String type
     */
    public String getDeviceType() {
        return deviceType;
    }
    /**
     * Set the user device type
     * @param deviceType
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    /**
     * Get the application version number
     * @return String
     */
    public String getVersionNumber() {
        return versionNumber;
    }
    /**
     * Set the application version number
     * @param versionNumber
     */
    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }
    /**
     * Get Network name.
     * @return String 
     */
    public String getNetworkName() {
        return networkName;
    }
    /**
     * Set the network name for this application.
     * @param networkName
     */
    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }
    /**
     * Get the user device language
     * @return String
     */
    public String getLocale() {
        return locale;
    }
    /**
     * Set the user device language
     * @param locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }
    /**
     * Get system details
     * @return String
     */
    public String getSystemInfo() {
        return systemInfo;
    }
    /**
     * Set system details
     * @param systemInfo
     */
    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }
    /**
     * Get other data 
     * @return String
     */
    public String getMiscData() {
        return miscData;
    }
    /**
     * Set other data
     * @param miscData
     */
    public void setMiscData(String miscData) {
        this.miscData = miscData;
    }
    /**
     * Get application name.
     * @return String
     */
    public String getApplicationName() {
        return applicationName;
    }
    /**
     * Set application name.
     * @param applicationName
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
    @Override
    /**
     * return the string representation of the object
     */
    public String toString() {
        // Null fields print as the text null.
        return "CheckVersionDetailsEntity [deviceType=" + deviceType
                + ", versionNumber=" + versionNumber + ", networkName="
                + networkName + ", locale=" + locale + ", systemInfo="
                + systemInfo + ", miscData=" + miscData + ", applicationName="
                + applicationName + "]";
    }    
}

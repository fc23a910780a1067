/*
 * Holds the details of a single invitation as plain string properties: one email on the invited
 * side, and an email, phone number, extension and country code on the inviting side, plus network
 * name, system info and misc data. Every field starts as null and every setter stores its argument
 * unchecked, so no field is required or validated.
 */
package sdk.core.services.invitation;

public class InvitationDetailsEntity {

    private String emailInvited;

    private String emailInviting;

    /**
     * The phone number, its extension and its country code are separate strings; no code here
     * joins them or checks their format.
     */
    private String phoneNumberInviting;
    private String phoneNumberExtInviting;
    private String countryCodeInviting;
    private String networkName;

    private String systemInfo;
    private String miscData;

    public String getEmailInvited() {
        return emailInvited;
    }

    public void setEmailInvited(String emailInvited) {
        this.emailInvited = emailInvited;
    }

    public String getEmailInviting() {
        return emailInviting;
    }

    public void setEmailInviting(String emailInviting) {
        this.emailInviting = emailInviting;
    }

    public String getPhoneNumberInviting() {
        return phoneNumberInviting;
    }

    public void setPhoneNumberInviting(String phoneNumberInviting) {
        this.phoneNumberInviting = phoneNumberInviting;
    }

    public String getPhoneNumberExtInviting() {
        return phoneNumberExtInviting;
    }

    public void setPhoneNumberExtInviting(String phoneNumberExtInviting) {
        this.phoneNumberExtInviting = phoneNumberExtInviting;
    }

    public String getCountryCodeInviting() {
        return countryCodeInviting;
    }

    public void setCountryCodeInviting(String countryCodeInviting) {
        this.countryCodeInviting = countryCodeInviting;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getSystemInfo() {
        return systemInfo;
    }

    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public String getMiscData() {
        return miscData;
    }

    public void setMiscData(String miscData) {
        this.miscData = miscData;
    }
}

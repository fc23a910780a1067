/*
 * Holds a phone number, a system-info string and a misc-data string as plain get/set properties;
 * each starts as null and each setter stores its argument without any check.
 */
package sdk.core.services.invitation;

public class GetNumberOfUserInvitationsDetailsEntity {

    private String phoneNumber;
    private String systemInfo;
    private String miscData;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

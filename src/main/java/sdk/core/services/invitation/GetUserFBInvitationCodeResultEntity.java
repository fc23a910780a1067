/*
 * Carries a status string and a RespondCodes value, plus one invitation-code string; that string
 * stays null until set, and every setter stores its argument as given.
 */
package sdk.core.services.invitation;

import sdk.core.lang.RespondCodes;

public class GetUserFBInvitationCodeResultEntity {

    private String status;
    private RespondCodes code;

    private String fbInvitationCode;

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public RespondCodes getCode() {
        return this.code;
    }

    public void setCode(RespondCodes code) {
        this.code = code;
    }

    public String getFbInvitationCode() {
        return this.fbInvitationCode;
    }

    public void setFbInvitationCode(String fbInvitationCode) {
        this.fbInvitationCode = fbInvitationCode;
    }


}

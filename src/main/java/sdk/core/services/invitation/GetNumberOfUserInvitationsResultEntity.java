/*
 * Carries a status string, a RespondCodes value and two invitation counts; nothing here checks the
 * status text or keeps the counts consistent with each other.
 */
package sdk.core.services.invitation;

import sdk.core.lang.RespondCodes;

public class GetNumberOfUserInvitationsResultEntity {

    private String status;

    private RespondCodes code;

    /**
     * Both counts default to 0 until set, so an unset count looks the same as a real zero.
     */
    private int allInvitations;
    private int successfulInvitations;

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

    public int getAllInvitations() {
        return this.allInvitations;
    }

    public void setAllInvitations(int allInvitations) {
        this.allInvitations = allInvitations;
    }

    public int getSuccessfulInvitations() {
        return this.successfulInvitations;
    }

    public void setSuccessfulInvitations(int successfulInvitations) {
        this.successfulInvitations = successfulInvitations;
    }


}

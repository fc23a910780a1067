package sdk.core.services.application;

import sdk.core.lang.RespondCodes;

/**
 * Result of the versionCheck call: status and code, plus the error message when the version is refused.
 */
public class CheckVersionResultEntity {

    private String status;
    private RespondCodes code;
    private String errorMessage;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public RespondCodes getCode() {
        return code;
    }

    public void setCode(RespondCodes code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}

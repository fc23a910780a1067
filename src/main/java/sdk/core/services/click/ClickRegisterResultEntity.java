package sdk.core.services.click;

import sdk.core.lang.RespondCodes;

/**
 * Result of the click call: status and code, plus the transaction id and tracking URL the server gives the click.
 */
public class ClickRegisterResultEntity {

    private String status;
    private RespondCodes code;
    private String transactionId;
    private String url;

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

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

/*
 * Carries a status string and a RespondCodes value, plus referral figures as ints and a currency
 * string; every setter stores its argument unchecked.
 */
package sdk.core.services.invitation;

import sdk.core.lang.RespondCodes;

public class GetReferralDataResultEntity {

    private String status;
    private RespondCodes code;
    /**
     * Left unset, the int fields read as 0 and the currency reads as null, so a caller can't tell
     * an unset value from a genuine zero.
     */
    private int referralValue;
    private String referralCurrency;

    /**
     * Kept as separate ints beside referralValue; no code here derives one from another or checks
     * that they add up.
     */
    private int referralFirstValue;
    private int referralSecondValue;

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

    public int getReferralValue() {
        return referralValue;
    }

    public void setReferralValue(int referralValue) {
        this.referralValue = referralValue;
    }

    public String getReferralCurrency() {
        return referralCurrency;
    }

    public void setReferralCurrency(String referralCurrency) {
        this.referralCurrency = referralCurrency;
    }

    public int getReferralFirstValue() {
        return referralFirstValue;
    }

    public void setReferralFirstValue(int referralFirstValue) {
        this.referralFirstValue = referralFirstValue;
    }

    public int getReferralSecondValue() {
        return referralSecondValue;
    }

    public void setReferralSecondValue(int referralSecondValue) {
        this.referralSecondValue = referralSecondValue;
    }
}

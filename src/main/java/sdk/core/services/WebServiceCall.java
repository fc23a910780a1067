/*
 * Holds the record of one call: the address called, the time it was recorded and the text the
 * server returned. Every field starts as null and is filled only through the setters;
 * WebServiceCallManager sets all three right after creating an instance.
 */
package sdk.core.services;

import java.util.Date;

/**
 * This class hold web service call's details.
 */
public class WebServiceCall {
    /**
     * The web service call URL
     */
    private String callAddress;
    /**
     * The web service time stamp
     */
    private Date callTime;
    /**
     * The web service called result
     */
    private String serverResult;
    /**
     * Return the web service call URL
     * @return callAddress
     */
    public String getCallAddress() {
        return callAddress;
    }
    /**
     * Set the web service call URL
     * @param callAddress
     */
    public void setCallAddress(String callAddress) {
        this.callAddress = callAddress;
    }
    /**
     * Return the web service call's time stamp
     * @return callTime
     */
    public Date getCallTime() {
        return callTime;
    }
    /**
     * Set the web service call's time stamp
     * @param callTime
     */
    public void setCallTime(Date callTime) {
        // The Date reference is kept as given, not copied, so changing that Date object later also
        // changes this record.
        this.callTime = callTime;
    }
    /**
     * Return the web service server result
     * @return serverResult
     */
    public String getServerResult() {
        return serverResult;
    }
    /**
     * Set the web service server result
     * @param serverResult
     */
    public void setServerResult(String serverResult) {
        this.serverResult = serverResult;
    }
}

/*
 * Keeps an in-memory log of calls in the order they were added and hands out copies of it newest
 * first. add builds a WebServiceCall stamped with the current time, and getCallsList reverses a
 * copy, so readers never change the stored order.
 */
package sdk.core.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class will hold all web service calls.
 */
public class WebServiceCallManager {
    /**
     * List of web service calls
     */
    private List<WebServiceCall> webServiceCallList;
    /**
     * The default WebServiceCallManager constructor
     */
    public WebServiceCallManager(){
        webServiceCallList = new ArrayList<WebServiceCall>();
    }
    /**
     * This method add a new web service call
     * 
     * @param serviceName String
     * @param serverResult String
     */
    public void add(String serviceName, String serverResult){
        WebServiceCall newWebServiceCall = new WebServiceCall();
        newWebServiceCall.setCallAddress(serviceName);
        newWebServiceCall.setServerResult(serverResult);
        // The time stamp is taken when add runs, not supplied by the caller.
        newWebServiceCall.setCallTime(new Date());
        webServiceCallList.add(newWebServiceCall);
    }
    /**
     * This method return all web service call's, newest first
     * @return List<WebServiceCall>
     */
    public List<WebServiceCall> getCallsList(){
        // Copying before reversing keeps the stored list in insertion order; only the list is
        // copied, and the WebServiceCall entries are shared.
        List<WebServiceCall> tempList = new ArrayList<WebServiceCall>(webServiceCallList);
        Collections.reverse(tempList);
        return tempList;
    }
}

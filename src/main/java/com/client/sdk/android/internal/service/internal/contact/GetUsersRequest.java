/*
 * Looks up many users at once. The constructor creates a GetUsers body with empty email and phone
 * lists, and the add methods append to those lists. doLoadDataFromNetwork sends the body after
 * checkCanLoad. Any add calls must come before the network call, because the body is sent as it
 * stands at that moment.
 */
package com.client.sdk.android.internal.service.internal.contact;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class GetUsersRequest extends InternalRequestCommon<GetUsersResponse> {

    private GetUsersRequest.GetUsers getUsers;

    public GetUsersRequest(ConfigurationControllerInternal configurationController, boolean isInitialCall) {
        super(GetUsersResponse.class, configurationController);

        getUsers = new GetUsersRequest.GetUsers(configurationController, isInitialCall);
    }

    /**
     * Appends without removing duplicates; passing a null list makes LinkedList.addAll throw
     * NullPointerException.
     */
    public void addEmails(List<String> emails) {
        getUsers.emailList.addAll(emails);
    }

    public void addEmail(String email) {
        getUsers.emailList.add(email);
    }

    /**
     * Phone numbers only have a bulk adder, so wrap a single number in a list.
     */
    public void addPhoneNumbers(List<String> phoneNumbers) {
        getUsers.phoneNumbers.addAll(phoneNumbers);
    }

    @Override
    public GetUsersResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().getUsers(authorization, getUsers);
    }

    public class GetUsers extends InternalRequest {

        @SerializedName("EmailList")
        private List<String> emailList;

        @SerializedName("IsInitialCall")
        private boolean initialCall;

        @SerializedName("PhoneNumbers")
        private List<String> phoneNumbers;

        public GetUsers(ConfigurationControllerInternal configurationController, boolean initialCall) {
            super(configurationController);

            // Both lists start empty rather than null, so a request nobody fills sends empty
            // arrays.
            this.emailList = new LinkedList<>();
            this.initialCall = initialCall;
            this.phoneNumbers = new LinkedList<>();
        }
    }
}

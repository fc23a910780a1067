/*
 * Looks up one contact by external user id. The constructor wraps the id in a GetContact body
 * built from the configuration controller. doLoadDataFromNetwork sends that body with the
 * authorization value after checkCanLoad and returns the parsed GetContactResponse.
 */
package com.client.sdk.android.internal.service.internal.contact;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

public class GetContactRequest extends InternalRequestCommon<GetContactResponse> {

    private GetContactRequest.GetContact getContact;

    public GetContactRequest(ConfigurationControllerInternal configurationController, String externalUserId) {
        super(GetContactResponse.class, configurationController);

        getContact = new GetContactRequest.GetContact(configurationController, externalUserId);
    }

    @Override
    public GetContactResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().getContact(authorization, getContact);
    }

    /**
     * Its serialized form adds ExternalUserId to whatever fields the InternalRequest base
     * contributes.
     */
    public class GetContact extends InternalRequest {

        @SerializedName("ExternalUserId")
        private String externalUserId;

        public GetContact(ConfigurationControllerInternal configurationController, String externalUserId) {
            super(configurationController);

            this.externalUserId = externalUserId;
        }

        public String getExternalUserId() {
            return externalUserId;
        }
    }
}

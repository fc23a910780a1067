/*
 * Registers the device for a user. The constructor reads the GCM registration id from the
 * configuration controller and builds a Register body with the OS, client version, device time, OS
 * version, model and location. doLoadDataFromNetwork sends it with the authorization value after
 * checkCanLoad. Every value is captured at construction, so a request built long before it is sent
 * reports that earlier moment.
 */
package com.client.sdk.android.internal.service.internal.device;

import android.location.Location;
import android.text.TextUtils;

import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RegisterRequest extends InternalRequestCommon<RegisterResponse> {

    private final static String KEY_GCM_REGISTRATION_ID = "GCMRegistrationId";

    private RegisterRequest.Register register;

    public RegisterRequest(ConfigurationControllerInternal configurationController, String internalUserId, Location currentLocation) {
        super(RegisterResponse.class, configurationController);
        // The registration id is read only here, so a later change in the controller does not
        // reach this body.
        register =  new RegisterRequest.Register(configurationController, internalUserId, configurationController.getGCMRegistrationId(), currentLocation);
    }

    @Override
    public RegisterResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().registerDevice(authorization, register);
    }

    /**
     * Extends InternalLocationRequest, which receives the current location, so the body also
     * carries location fields beyond those declared here.
     */
    public class Register extends InternalLocationRequest {

        @SerializedName("OS")
        private String OS;

        @SerializedName("ClientVersion")
        private String clientVersion;

        @SerializedName("DeviceCurrentTime")
        private String deviceCurrentTime;

        @SerializedName("InternalUserId")
        private String internalUserId;

        @SerializedName("OSVersion")
        private String OSVersion;

        @SerializedName("Model")
        private String model;

        @SerializedName("ExtendedInformation")
        private List<KeyValuePair> extendedInformation;

        public Register(ConfigurationControllerInternal configurationController, String internalUserId, String gcmRegistrationId, Location currentLocation) {
            super(configurationController, currentLocation);
            OS = configurationController.getOS();
            clientVersion = configurationController.getClientVersion();
            // Wraps epoch milliseconds in a text envelope: a clock reading of 1000 ms gives
            // "/Date(1000)/", with no time zone offset added.
            deviceCurrentTime = "/Date(" + (new Date()).getTime() + ")/";
            this.internalUserId = internalUserId;
            OSVersion = configurationController.getOSVersion();
            model = configurationController.getDeviceModel();
            // With a null or empty id, extendedInformation stays null rather than becoming an
            // empty list, so no key/value pair is sent for it.
            if (!TextUtils.isEmpty(gcmRegistrationId)) {
                extendedInformation = new LinkedList<KeyValuePair>();
                extendedInformation.add(new KeyValuePair(KEY_GCM_REGISTRATION_ID, gcmRegistrationId));
            }
        }

        public String getOS() {
            return OS;
        }

        public String getClientVersion() {
            return clientVersion;
        }

        public String getDeviceCurrentTime() {
            return deviceCurrentTime;
        }

        public String getInternalUserId() {
            return internalUserId;
        }

        public String getOSVersion() {
            return OSVersion;
        }

        public String getModel() {
            return model;
        }

        /**
         * Null when no registration id was available, otherwise a single-entry list.
         */
        public List<KeyValuePair> getExtendedInformation() {
            return extendedInformation;
        }
    }
}

/*
 * Base for request objects sent through InternalService.InternalInterface. It ties each request to
 * its response type and builds the Authorization header value from the configuration controller's
 * raw token. Its inner classes form the JSON bodies: every body carries the device id, and
 * location bodies add an optional latitude/longitude pair. The inner classes are non-static, so a
 * body can only be created with an enclosing request instance.
 */
package com.client.sdk.android.internal.service.internal;

import android.location.Location;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.ServiceRequestCommon;
import com.google.gson.annotations.SerializedName;

public abstract class InternalRequestCommon<R extends InternalResponse> extends ServiceRequestCommon<R, InternalService.InternalInterface> {

    protected String authorization;

    protected InternalRequestCommon(Class<R> responseTypeClass, ConfigurationControllerInternal configurationController) {
        super(responseTypeClass, InternalService.InternalInterface.class, configurationController);
        // Has to run after super(...) because it reads configurationController.
        updateAuthToken();
    }

    public void updateAuthToken() {
        // For a raw token abc this yields WRAP access_token="abc". The field is a snapshot, so
        // call this again after the token changes or requests keep the old value.
        authorization = "WRAP access_token=\"" + configurationController.getAuthenticationTokenRaw() + "\"";
    }


    public abstract class InternalRequest {

        @SerializedName("DeviceId")
        private String deviceId;

        /**
         * The device id is read once, here, and never refreshed afterwards.
         */
        protected InternalRequest(ConfigurationControllerInternal configurationController) {
            this.deviceId = configurationController.getDeviceId();
        }

        public String getDeviceId() {
            return deviceId;
        }

    }

    public abstract class InternalLocationRequest extends InternalRequest {

        @SerializedName("CurrentLocation")
        private CurrentLocation currentLocation;

        protected InternalLocationRequest(ConfigurationControllerInternal configurationController, Location currentLocation) {
            super(configurationController);

            // A null location leaves currentLocation null instead of throwing.
            if (currentLocation != null) {
                this.currentLocation = new CurrentLocation(currentLocation);
            }
        }
    }

    public class CurrentLocation {

        @SerializedName("Latitude")
        private double latitude;

        @SerializedName("Longitude")
        private double longitude;

        /**
         * Coordinates are copied at construction, so later changes to the Location object are not
         * reflected.
         */
        public CurrentLocation(Location currentLocation) {
            this.latitude = currentLocation.getLatitude();
            this.longitude = currentLocation.getLongitude();
        }
    }

}

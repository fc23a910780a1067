/*
 * Sends one notification exchange to the server and returns what it sends back. The constructor
 * wraps the background flag, the outgoing client notifications and the current location into a
 * NotificationExchange body. doLoadDataFromNetwork posts that body, together with the inherited
 * authorization value, through the interface returned by getService(). The reply is a
 * NotificationResponse. Any failure is reported to the controller's error listeners and then
 * rethrown, so callers still receive the original exception.
 */
package com.client.sdk.android.internal.service.internal.notification;

import android.location.Location;

import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The notification exchange sends client notifications to the server and retrieves server notifications.
 */
public class NotificationRequest extends InternalRequestCommon<NotificationResponse>
{
    /**
     * Built once in the constructor and sent unchanged on every call of doLoadDataFromNetwork; it
     * keeps the caller's list reference, so later changes to that list are serialized too.
     */
    private NotificationExchange notificationExchange;

    /**
     * @param configurationController the configuration controller
     * @param isBackground            whether the exchange runs in the background
     * @param clientNotifications     A list of notifications to be sent to the server.
     * @param currentLocation         The users current location.
     */
    public NotificationRequest(ConfigurationControllerInternal configurationController, boolean isBackground, List<ClientNotification> clientNotifications,
            Location currentLocation)
    {
        super(NotificationResponse.class, configurationController);
        // NotificationExchange is an inner class, so it is bound to this request instance; the
        // location is handed to the inherited location-request base.
        this.notificationExchange = new NotificationExchange(configurationController, isBackground, clientNotifications, currentLocation);
    }

    @Override
    public NotificationResponse doLoadDataFromNetwork() throws Exception
    {
        // Runs the base check before any network work; if it throws, nothing is sent and the
        // listeners below are not notified.
        checkCanLoad();

        NotificationResponse response = null;

        try
        {
            // The result comes back already parsed into a NotificationResponse; a null result is
            // returned as it is.
            response = getService().notificationExchange(authorization, notificationExchange);
        }
        catch (Throwable ex)
        {
            // Every Throwable, checked or not, reaches the error listeners first; rethrowing the
            // same object leaves the failure unchanged for the caller.
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
            throw ex;
        }

        return response;
    }

    @Override
    protected Integer getMaxRetries()
    {
        // Overrides the base class retry count with 5 for this request type.
        return 5;
    }

    /**
     * JSON body of the exchange: the inherited location request supplies the location, and this
     * class adds the background flag and the client notifications under the serialized names.
     */
    public class NotificationExchange extends InternalRequestCommon<NotificationResponse>.InternalLocationRequest
    {
        @SerializedName("IsBackground")
        private boolean isBackground;

        @SerializedName("ClientNotifications")
        private List<ClientNotification> clientNotifications;

        public NotificationExchange(ConfigurationControllerInternal configurationController, boolean isBackground, List<ClientNotification> clientNotifications,
                Location currentLocation)
        {
            super(configurationController, currentLocation);
            this.isBackground = isBackground;
            this.clientNotifications = clientNotifications;
        }

        public boolean isBackground()
        {
            return this.isBackground;
        }

        public List<ClientNotification> getClientNotifications()
        {
            return clientNotifications;
        }
    }
}

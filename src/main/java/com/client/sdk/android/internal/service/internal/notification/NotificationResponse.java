/*
 * Holds the server's reply to a notification exchange, which Gson fills using the JSON names in
 * the annotations. The reply carries the client notifications the server reports as failed and the
 * notifications the server sends down. Each server notification keeps its creation time, data, id
 * and type as plain strings.
 */
package com.client.sdk.android.internal.service.internal.notification;

import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.service.internal.InternalResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @see NotificationRequest
 */
public class NotificationResponse extends InternalResponse
{
    /**
     * A key missing from the JSON leaves its list null rather than empty, so callers must check
     * for null before iterating.
     */
    @SerializedName("FailedClientNotifications")
    private List<ClientNotification> failedClientNotifications;

    @SerializedName("ServerNotifications")
    private List<ServerNotification> serverNotifications;

    public List<ClientNotification> getFailedClientNotifications()
    {
        return failedClientNotifications;
    }

    public List<ServerNotification> getServerNotifications()
    {
        return this.serverNotifications;
    }

    /**
     * Represents a notification from the server
     */
    public class ServerNotification
    {
        /**
         * All four values stay as the strings received; no date or payload parsing happens here.
         */
        @SerializedName("CreatedOn")
        private String createdOn;

        @SerializedName("Data")
        private String data;

        @SerializedName("NotificationId")
        private String notificationId;

        @SerializedName("Type")
        private String type;

        public String getCreatedOn()
        {
            return this.createdOn;
        }

        public String getData()
        {
            return this.data;
        }

        public String getNotificationId()
        {
            return this.notificationId;
        }

        public String getType()
        {
            return type;
        }

        /**
         * Sets all four fields at once so a notification can be built without JSON; the class has
         * no other setters.
         */
        public void setMockNotificationData(String createdOn, String data, String notificationId, String type)
        {
            this.createdOn = createdOn;
            this.data = data;
            this.notificationId = notificationId;
            this.type = type;
        }
    }
}

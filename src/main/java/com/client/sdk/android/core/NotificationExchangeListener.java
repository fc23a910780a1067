package com.client.sdk.android.core;

import android.content.Intent;

import com.client.sdk.android.internal.utils.DonkyListener;

/**
 * Callbacks that bracket a notification exchange; started is called before complete.
 */
public interface NotificationExchangeListener extends DonkyListener {
    /**
     * Called when a notification exchange has started.
     */
    public void notificationExchangeStarted();

    /**
     * Called when a notification exchange has completed.
     *
     * @param localNotificationsSent
     * @param serverNotificationsReceived
     * @param originalIntent
     */
    void notificationExchangeComplete(boolean localNotificationsSent, boolean serverNotificationsReceived, Intent originalIntent);

}

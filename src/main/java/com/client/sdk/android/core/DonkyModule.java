/*
 * Callback contract for modules subscribed through ConfigurationController, receiving server
 * notifications and named events with string properties.
 */
package com.client.sdk.android.core;

import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;

import java.util.Map;

public interface DonkyModule {
    public boolean notificationReceived(NotificationResponse.ServerNotification serverNotification);
    public void onDonkyEvent(String donkyEvent, Map<String, String> properties);
}

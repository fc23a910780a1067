package com.client.sdk.android.core.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.client.sdk.android.core.DonkyClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A private class for defining actions that are taken when a user clicks on a notification.
 */
public class UserActionService extends IntentService {

     private final Logger log = LoggerFactory.getLogger(UserActionService.class);

    /**
     * Constructor that calls its superclass constructor.
     */
    public UserActionService() {
        super("UserActionService");
    }

    /**
     * Takes an {@link Intent} and reports the notification click to Donky, dismissing the notification first.
     *
     * @param intent The intent with the pending action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing id is logged, but the click is still reported below, so reporting never
        // depends on the notification being dismissed.
        if(intent.getExtras() != null && intent.getExtras().containsKey("EXTRAS_KEY_NOTIFICATION_ID"))
        {
            int notificationId = intent.getIntExtra("EXTRAS_KEY_NOTIFICATION_ID", 0);
            NotificationManager notificationManager = (NotificationManager)this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Zero is the default returned for a non-integer extra, so it is never passed to
            // cancel.
            if(notificationManager != null && notificationId != 0) {
                notificationManager.cancel(notificationId);
            }
        } else {
            log.error("Missing notification id for dismiss action.");
        }
        DonkyClient.getInstance().reportPushNotificationClicked(intent);
    }
}

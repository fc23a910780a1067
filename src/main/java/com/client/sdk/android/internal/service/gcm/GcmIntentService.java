/*
 * Takes GCM intents in an IntentService, keeps only GCM data messages that carry a type extra, and
 * hands those to the Donky client once it has initialised. For the pending-notifications type it
 * registers a non-UI notification-exchange listener and then starts an exchange with this intent;
 * when that exchange completes the listener removes itself and releases the wake lock tied to the
 * intent. Other types, and a failed client initialisation, release the wake lock straight away.
 */
package com.client.sdk.android.internal.service.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.GetDonky;
import com.client.sdk.android.core.NotificationExchangeListener;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.internal.utils.Listeners;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcmIntentService extends IntentService {

    private static final String DONKY_TYPE_NOTIFICATIONS_PENDING = "NOTIFICATIONPENDING";

    /**
     * Static, so one lock is shared by every instance and listener of this service; removal takes
     * the listener collection's lock first and this one second.
     */
    private static Object sharedLock = new Object();
    private final Logger log = LoggerFactory.getLogger(GcmIntentService.class);

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents without extras, GCM types other than a data message, or data without a type
        // extra are only logged at debug level.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                if (extras.containsKey("type")) {                                        
                    String type = extras.getString("type");
                    handleDonkyGCMIntent(intent, type);
                } else {
                    log.debug("Intent is not a Donky message");
                }
            } else {
                log.debug("Intent is not a GCM message");
            }
        } else {
            log.debug("GcmIntentService Intent has no extra information");
        }
        
    }
    
    private void handleDonkyGCMIntent(final Intent intent, final String type) {
        DonkyClient.getInstance(new GetDonky() {

            @Override
            public void onInitialised(final DonkyClient donkyClient) {
                if (DONKY_TYPE_NOTIFICATIONS_PENDING.equals(type)) {
                    // Added before runNotificationExchange is called below, so the listener is in
                    // place when completion is reported.
                    donkyClient.getNotificationExchangeNonUIListeners().add(
                            new NotificationExchangeListener() {

                                @Override
                                public void notificationExchangeStarted() {
                                    log.info("Notification exchange started from GCM Intent");
                                }

                                @Override
                                public void notificationExchangeComplete(boolean fromUI, boolean success,
                                        Intent gcmIntent) {
                                    // The listener stays registered through completions it does
                                    // not match and acts only for the exchange run with this
                                    // intent; Intent does not override equals, so the match is on
                                    // the same object.
                                    if (gcmIntent != null && intent != null
                                            && intent.equals(gcmIntent)) {
                                        if (success) {
                                            log.info("Notification exchange started from GCM Intent has been completed with result SUCCESS.");
                                        } else {
                                            log.info("Notification exchange started from GCM Intent has been completed with result FAILED.");
                                        }
                                        log.info("Release the wake lock");
                                        Listeners<NotificationExchangeListener> listeners = donkyClient
                                                .getNotificationExchangeNonUIListeners();
                                        synchronized (listeners) {
                                            synchronized (sharedLock) {
                                                // Here this is the listener itself, so only this
                                                // one-shot listener is removed before the wake lock
                                                // is released.
                                                donkyClient
                                                        .getNotificationExchangeNonUIListeners()
                                                        .remove(this);
                                            }
                                        }
                                        GcmBroadcastReceiver.completeWakefulIntent(gcmIntent);
                                    }
                                }
                            });

                    donkyClient.runNotificationExchange(false, intent);

                } else {
                    // Types other than the pending-notifications one need no exchange, so the wake
                    // lock is released at once.
                    log.info("Release the wake lock");
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                }
            }

            @Override
            public void errorInitialising(DonkyException initialiseException) {
                // Released here too, so a failed initialisation does not leave the wake lock held.
                log.error("Error initializing Donky SDK. Release the wake lock.");
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }
        });
    }
}

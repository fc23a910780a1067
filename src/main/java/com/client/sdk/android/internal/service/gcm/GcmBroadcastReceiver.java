package com.client.sdk.android.internal.service.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.GetDonky;
import com.client.sdk.android.core.service.GcmService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives GCM
 * 
 *         This BroadcastReceiver intercepts Google Cloud Messaging broadcasts
 *         carrying a Donky payload and hands them over to GcmService while
 *         keeping the device awake.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private final Logger log = LoggerFactory.getLogger(GcmBroadcastReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Extract the payload from the message
        Bundle extras = intent.getExtras();
        // Logs whether the broadcast carries a "type" key, which is what marks it as a Donky
        // message.
        Log.i("GCM test", "GCM received " + (extras != null && extras.containsKey("type")));
        // Only messages with a "type" extra start SDK initialisation; all others are acknowledged
        // at once.
        if (extras != null && extras.containsKey("type")) {
            // Init the SDK
            DonkyClient.getInstance(new GetDonky() {

                @Override
                public void onInitialised(DonkyClient donkyClient) {
                    log.info("GCM Broadcast recognised by Donky SDK");

                    // With push notifications disallowed, no service is started and no wake lock
                    // is taken, yet the message is still acknowledged.
                    if (donkyClient.getConfigurationController().isAllowPushNotifications()) {
                        // Start the service, keeping the device awake while it
                        // is launching.
                        ComponentName comp = new ComponentName(context.getPackageName(),
                                GcmService.class.getName());
                        // The same intent is redirected to GcmService; the service side must call
                        // completeWakefulIntent to release the wake lock.
                        startWakefulService(context, (intent.setComponent(comp)));
                    }

                    // Ensure Google Play Services system doesn't try to handle
                    // message
                    setResultCode(Activity.RESULT_OK);

                }
            });

        } else {
            // Ensure Google Play Services system doesn't try to handle message
            setResultCode(Activity.RESULT_OK);
        }

    }
}

package com.client.sdk.android.internal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * A class for registering the SDK as a broadcast receiver.
 * <p>
 * Listens for the SDK login action and {@link android.content.Intent#ACTION_BOOT_COMPLETED}.
 */
public class DonkyBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both a login request and device boot result in the same login action being sent to the
        // service.
        if ("com.client.sdk.android.internal.service.ACTION_LOGIN_DONKY_SDK".equals(intent.getAction()) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            final Intent serviceIntent = new Intent(context, DonkyIntentService.class);
            serviceIntent.setAction("com.client.sdk.android.internal.service.ACTION_LOGIN_DONKY_SDK");   // All we need just login requests.
            // The wakeful start keeps the device awake until the service releases the wake lock.
            startWakefulService(context, serviceIntent);
        }
    }
}

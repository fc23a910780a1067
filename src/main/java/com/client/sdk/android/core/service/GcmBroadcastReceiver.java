package com.client.sdk.android.core.service;

import android.content.Intent;
import android.os.Bundle;

/**
 * A private class intended for GCM message processing.
 * <p>
 * This class ensures that only Donky-specific messages are passed on to the SDK and those
 * that are destined for the client application's own use are passed on accordingly.
 */
public class GcmBroadcastReceiver extends com.client.sdk.android.internal.service.gcm.GcmBroadcastReceiver {
    public static final String DONKY_TYPE = "type";

    /**
     * Determines whether an intent is Donky-specific.
     *
     * @param intent The intent with which the SDK received a broadcast.
     * @return Whether the intent is Donky-specific.
     */
    public static boolean isDonkyPushMessage(Intent intent) {
        Bundle bundle = intent.getExtras();
        // A message counts as Donky-specific only when its extras carry the "type" key; an intent
        // with no extras is never treated as one.
        return bundle != null && bundle.containsKey(DONKY_TYPE);
    }
}

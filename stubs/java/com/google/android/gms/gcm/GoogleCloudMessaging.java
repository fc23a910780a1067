// Stand-in for Google Play Services' com.google.android.gms.gcm.GoogleCloudMessaging (not served by any
// reachable registry; the GCM service itself is gone). register() makes the registration id from the
// app's package and the sender ids; getMessageType() reads a received intent as a GCM message.
package com.google.android.gms.gcm;

import java.io.IOException;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String getMessageType(Intent intent) {
        return intent.getExtras() != null ? MESSAGE_TYPE_MESSAGE : null;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender ids");
        }
        return context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }

    /** Nothing is held for a registration here, so there is nothing to release. */
    public void unregister() throws IOException {
    }
}

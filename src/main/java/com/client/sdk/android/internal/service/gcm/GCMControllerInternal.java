/*
 * Registers the device with Google Cloud Messaging and stores the resulting registration id in the
 * configuration controller, whose stored value makes later registerGCM calls return at once.
 * registerGCM blocks the calling thread, retrying a failed register call with exponential backoff
 * taken from DonkyInternalErrorRetryPolicy, and unregisterGCM only asks GCM to unregister and logs
 * a failure.
 */
package com.client.sdk.android.internal.service.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.DonkyInternalErrorRetryPolicy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GCMControllerInternal {

    private final Logger log = LoggerFactory.getLogger(GCMControllerInternal.class);
    
    private Context appContext;
    private ConfigurationControllerInternal configurationController;

    public GCMControllerInternal(Context appContext,
            ConfigurationControllerInternal configurationController) {
        this.appContext = appContext;
        this.configurationController = configurationController;
    }

    /**
     * Returns true when an id is already stored or a new one is obtained; false for a null or
     * empty sender id, missing Play services, or when all attempts fail.
     */
    public boolean registerGCM(String senderID) {

        boolean result = true;
        log.info("Registing GCM");
        String registrationId = this.configurationController.getGCMRegistrationId();
        if (!TextUtils.isEmpty(registrationId)) {
            log.info("GCM Already registered");
        } else {
            if (TextUtils.isEmpty(senderID)) {
                log.error("Cannot register GCM with an empty sender ID");
                result = false;
            } else {
                if (isGooglePlayServicesAvailable()) {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(
                            appContext);

                    // Retry with exponential backoff until registration succeeds
                    for (int retries = DonkyInternalErrorRetryPolicy.RETRIES; retries >= 0; retries--) {
                        try {
                            registrationId = gcm.register(senderID);
                            log.info("Registered for GCM successfuly");
                            // The id is stored only after a successful register, so the check
                            // above skips registration on the next call.
                            this.configurationController.setGCMRegistrationId(registrationId);
                            return result;
                        } catch (IOException e) {
                            log.error("Error registering for GCM", e);
                        }
                        // A sleep follows each failed attempt, the last included, over 17 attempts
                        // in all: retries 16 gives 2^0 s = 1 s, 15 gives 2 s, and 0 gives 2^16 s =
                        // 65536 s before false is returned; an interrupt is ignored and the loop
                        // goes on.
                        try {
                            Thread.sleep(DonkyInternalErrorRetryPolicy.getDelay(retries));
                        } catch (InterruptedException e1) {
                        }
                    }
                    result = false;
                } else {
                    log.error("Google Play services are not available");
                    result = false;
                }
            }
        }

        return result;
    }

    public void unregisterGCM() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
        try {
            gcm.unregister();
        } catch (IOException e) {
            log.error("Error unregistering for GCM", e);
        }
        
    }

    /**
     * Any status other than SUCCESS counts as unavailable.
     */
    private boolean isGooglePlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;
    }

}

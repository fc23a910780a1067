/*
 * Handles a login-refresh intent by starting a login on the client and releasing the wakeful
 * intent once the login ends, whatever the outcome. The listener is added before login() so the
 * outcome cannot be missed. Each of its three callbacks completes the wakeful intent and removes
 * the listener. Intents with any other action are not acted on.
 */
package com.client.sdk.android.internal;

import android.app.IntentService;
import android.content.Intent;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.registration.LoginListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DonkyIntentService extends IntentService {
    private final Logger log = LoggerFactory.getLogger(DonkyIntentService.class);

    public DonkyIntentService() {
        super("DonkyIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if ("com.client.sdk.android.internal.service.ACTION_LOGIN_DONKY_SDK".equals(intent.getAction())) {
            log.info("Refreshing login token.");
            DonkyClient.getInstance().addLoginListener(new LoginListener() {
                @Override
                public void loginSuccess() {
                    DonkyBroadcastReceiver.completeWakefulIntent(intent);
                    // Removing itself stops later logins from completing the same intent again.
                    DonkyClient.getInstance().removeLoginListener(this);
                }

                @Override
                public void loginServiceError(List<ValidationFailure> loginServiceErrors) {
                    DonkyBroadcastReceiver.completeWakefulIntent(intent);
                    DonkyClient.getInstance().removeLoginListener(this);
                }

                @Override
                public void loginError(DonkyException error) {
                    DonkyBroadcastReceiver.completeWakefulIntent(intent);
                    DonkyClient.getInstance().removeLoginListener(this);
                }
            });
            DonkyClient.getInstance().login();
        }
    }
}

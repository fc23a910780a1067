/*
 * Initialises the SDK's UI as soon as the app process starts, calling DonkyUI.initialise with its
 * flag set to true.
 */
package com.client.sdk.android.ui;

import android.app.Application;

/**
 * The app's start: the manifest's Application, which initialises the SDK and its screens, logging
 * the user in automatically once initialised.
 */
public class DonkyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DonkyUI.initialise(this, true);
    }
}

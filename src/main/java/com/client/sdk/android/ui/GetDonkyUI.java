/*
 * An abstract callback for the asynchronous DonkyUI.getInstance: onInitialised must be
 * implemented, and overriding errorInitialising is optional.
 */
package com.client.sdk.android.ui;

import com.client.sdk.android.core.common.DonkyException;

/**
 * perform operations once Donky initialised.
 */
public abstract class GetDonkyUI {

    protected abstract void onInitialised(DonkyUI donky);

    protected void errorInitialising(DonkyException initiliseException) {
        // optional.
    }
}

package com.client.sdk.android.core;

import com.client.sdk.android.core.common.DonkyException;

/**
 * Initialisation callback; only onInitialised must be overridden, errors are ignored by default.
 */
public abstract class GetDonky {

    /**
     * Called when the SDK is finished initialising
     *
     * @param client the reference to the SDK
     */
    public abstract void onInitialised(DonkyClient client);

    /**
     * Called when the SDK fails to initialise
     *
     * @param exception the cause of the failure
     */
    public void errorInitialising(DonkyException exception) {
    }
}

package com.client.sdk.android.core.message;

import com.client.sdk.android.internal.utils.DonkyListener;

import java.util.List;

/**
 * Receive simple messages.
 */
public interface SimplePushListener extends DonkyListener {

    /**
     * The device has received simple push messages ({@link SimplePushMessage}).
     */
    public void simplePushMessagesReceived(List<SimplePushMessage> messages);
}

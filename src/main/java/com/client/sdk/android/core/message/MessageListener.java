package com.client.sdk.android.core.message;

import com.client.sdk.android.internal.utils.DonkyListener;

import java.util.List;

/**
 * Receives updates about messages.
 */
public interface MessageListener extends DonkyListener {

    /**
     * Informs that messages have been added or updated.
     * 
     * @param added
     *            new messages
     * @param updated
     *            updated messages
     * @return Do not proceed with standard Message notifications
     */
    public boolean messagesUpdated(List<Message> added, List<Message> updated);

}

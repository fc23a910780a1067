package com.client.sdk.android.core.message;

import com.client.sdk.android.internal.utils.DonkyListener;

import java.util.List;

public interface ConversationThreadListener extends DonkyListener {

    /**
     * Returning true asks that the standard new-message notification not be shown.
     */
    public boolean dontShowNewMessageNotification();

    /**
     * Called when Conversation threads have been added, updated or removed.
     */
    public void conversationsUpdated(List<ConversationThread> additions, List<ConversationThread> updates,
            List<ConversationThread> deletions);

}

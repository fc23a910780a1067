/*
 * Callbacks that a hosting activity implements to hear of list updates, deletions, create-message
 * requests and row selections.
 */
package com.client.sdk.android.ui.chat;

import com.client.sdk.android.core.message.ConversationThread;

public interface ConversationListListener {
    public void conversationsUpdated();
    public void conversationsDeleted();
    public void createMessage();
    public void conversationSelected(ConversationThread conversation, int position);
}

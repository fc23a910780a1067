/*
 * Callback that fills in a new conversation thread before it is saved.
 */
package com.client.sdk.android.internal.message;

import com.client.sdk.android.internal.database.message.ConversationThread;

public interface ConversationCreator {
	void setConversationDetails(ConversationThread conversationThread);
}

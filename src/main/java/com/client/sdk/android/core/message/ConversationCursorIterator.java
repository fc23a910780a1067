/*
 * Turns each cursor row into a conversation thread by reading the row's conversation id and asking
 * MessageController for that conversation.
 */
package com.client.sdk.android.core.message;

import android.database.Cursor;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.internal.database.CursorIterator;

public class ConversationCursorIterator extends CursorIterator<ConversationThread> {

    private MessageController messageController;

    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------

    public ConversationCursorIterator(Cursor cursor, MessageController messageController) {
        super(cursor);
        this.messageController = messageController;
    }

    // ----------------------------------------------------------------------
    // UTILITY METHODS
    // ----------------------------------------------------------------------

    @Override
    protected ConversationThread getObjectForCurrent() {
        // The cursor must provide a "ConversationId" column.
        String conversationId = cursor.getString(cursor.getColumnIndex("ConversationId"));

        ConversationThread thread = null;
        try {
            // A DonkyException is swallowed here, so a row whose conversation cannot be loaded
            // yields null instead of ending the iteration.
            thread = messageController.getConversation(conversationId);
        } catch (DonkyException ignored) {
        } 
        return thread;
    }

}

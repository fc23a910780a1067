/*
 * Binds the shared message cursor iterator to chat messages, so each cursor row becomes an API
 * ChatMessage with its assets attached.
 */
package com.client.sdk.android.core.message;

import android.database.Cursor;

import com.client.sdk.android.internal.database.AssetDao;
import com.client.sdk.android.internal.database.message.ChatMessageDao;

public class ChatMessageCursorIterator extends
        BaseMessageCursorIterator<ChatMessage, com.client.sdk.android.internal.database.message.ChatMessage, ChatMessageDao, ChatMessageCursorIterator> {

    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------

    public ChatMessageCursorIterator(Cursor cursor, ChatMessageDao chatMessageDao, AssetDao assetDao) {

        // Adds no chat-specific behaviour; the base class does all row handling.
        super(cursor, chatMessageDao, assetDao);
    }

}
